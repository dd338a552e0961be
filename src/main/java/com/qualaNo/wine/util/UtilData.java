/*
 * Stores the signed-in user's profile in the Constants.mSpUser preferences and mirrors the id,
 * name, account and password hash into static Constants fields. onWriteUser parses a profile
 * response and saves it, and onReadUser restores the Constants fields from preferences.
 * onGetUserIcon loads and caches the avatar file named after Constants.mUserId. One instance is
 * shared through getInstance.
 */
package com.qualaNo.wine.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilData {

	private Bitmap mBmpUser = null;

	/**
	 * The holder class is loaded on the first getInstance call, which gives a lazily created
	 * singleton without explicit locking.
	 */
	private static class InstanceHolder {
		private static final UtilData INSTANCE = new UtilData();
	}

	private UtilData() {
	}

	public static final UtilData getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Expects JSON whose Data array holds the user as its first element. Every field is read
	 * before any Constants field is set, so a missing key throws, is caught, and leaves both
	 * Constants and preferences untouched. An empty array makes data null with the same result.
	 */
	public void onWriteUser(Context context, String dJson, String pwd) {
		try {
			JSONObject root = new JSONObject(dJson);
			JSONArray GroupArray = root.getJSONArray("Data");
			JSONObject data = (JSONObject) GroupArray.opt(0);

			String userName = data.getString("UserName");
			String Alias = data.getString("Alias");
			String Account = data.getString("Account");
			String Phone = data.getString("Phone");
			String Id = data.getString("Id");
			String Age = data.getString("Age");
			String Sex = data.getString("Sex");
			String IdNumber = data.getString("IdNumber");
			String CreatTime = data.getString("CreatTime");
			String Image = data.getString("Image");
			String Balance = data.getString("Balance");
			String BgImage = data.getString("BgImage");
			String JiuQian = data.getString("JiuQian");
			Constants.mUserId = Id;
			Constants.mUserName = userName;
			Constants.mAccount = Account;
			if (pwd != null && !pwd.isEmpty()) {
				// Only a non-empty pwd replaces the stored hash, so a profile refresh without a
				// password keeps the previous hash.
				Constants.mUserPwd = onHashPwd(Id, pwd);
			}
			// Constants already received the raw values above; only the copies saved to
			// preferences are normalized, with "null" text mapped to "" and, for JiuQian, to "0".
			if (Account == null || Account.isEmpty()
					|| Account.equals("null")) {
				Account = "";
			}
			if (Age == null || Age.isEmpty() || Age.equals("null")) {
				Age = "";
			}
			if (Sex == null || Sex.isEmpty() || Sex.equals("null")) {
				Sex = "";
			}
			if (userName == null || userName.isEmpty()
					|| userName.equals("null")) {
				userName = "";
			} if (JiuQian == null
					|| JiuQian.isEmpty() || JiuQian.equals("null")) {
				JiuQian = "0";
			}
			SharedPreferences.Editor edit = context.getSharedPreferences(
					Constants.mSpUser, Context.MODE_PRIVATE).edit();
			edit.putString("userName", userName);
			edit.putString("Alias", Alias);
			edit.putString("Account", Account);
			edit.putString("Phone", Phone);
			edit.putString("Id", Id);
			edit.putString("Age", Age);
			edit.putString("Sex", Sex);
			edit.putString("IdNumber", IdNumber);
			edit.putString("CreatTime", CreatTime);
			edit.putString("Image", Image);
			edit.putString("Balance", Balance);
			edit.putString("BgImage", BgImage);
			edit.putString("JiuQian", JiuQian);

			if (pwd != null && !pwd.isEmpty()) {
				edit.putString("pwd", Constants.mUserPwd);
			}
			edit.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing keys fall back to "" for name and password, and to Constants.mDefaultId for id and
	 * account.
	 */
	public void onReadUser(Context context) {
		try {
			SharedPreferences shared = context.getSharedPreferences(
					Constants.mSpUser, Context.MODE_PRIVATE);
			String UserName = shared.getString("userName", "");
			String Id = shared.getString("Id", Constants.mDefaultId);
			String pwd = shared.getString("pwd", "");
			String account = shared.getString("Account", Constants.mDefaultId);

			Constants.mUserId = Id;
			Constants.mUserName = UserName;
			Constants.mUserPwd = pwd;
			Constants.mAccount = account;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 密码不存明文：存以用户Id为盐的PBKDF2散列
	public String onHashPwd(String id, String pwd) {
		// With Id as the salt, 10000 iterations and a 256-bit key, the 32-byte result
		// Base64-encodes to 44 characters without line breaks; any failure yields "".
		try {
			PBEKeySpec spec = new PBEKeySpec(pwd.toCharArray(), id.getBytes("UTF-8"), 10000, 256);
			return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(spec).getEncoded(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public void onKeyUser(Context context, String key, String value) {
		SharedPreferences shared = context.getSharedPreferences(Constants.mSpUser,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shared.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public int onGetIconBg(Context context) {
		int BgImage = 0;
		try {
			SharedPreferences sp = context.getSharedPreferences(Constants.mSpUser,
					Context.MODE_PRIVATE);
			// A missing value gives 0, and a non-numeric one throws NumberFormatException, which
			// is caught and also leaves 0.
			BgImage = Integer.valueOf(sp.getString("BgImage", "0"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return BgImage;
	}

	/**
	 * Returns the cached avatar unless reload is true; otherwise it reads Constants.mImgPath +
	 * "eWine_" + id + ".jpg". It returns null for the default id or a missing file, and in that
	 * case any previously cached bitmap stays in mBmpUser.
	 */
	public Bitmap onGetUserIcon(Boolean reload) {
		try {
			if (mBmpUser != null && !reload) {
				return mBmpUser;
			}
			if (!Constants.mUserId.equals(Constants.mDefaultId)) {
				String mUserIconPath = Constants.mImgPath + "eWine_"
						+ Constants.mUserId + ".jpg";
				File file = new File(mUserIconPath);
				if (file.exists()) {
					mBmpUser = BitmapFactory.decodeFile(mUserIconPath);
					return mBmpUser;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
