/*
 * Asks the server to subtract an amount from the user's JiuQian balance and stores the balance it
 * sends back. onModifyUserJiuQian keeps the context and sends the account, the amount and a
 * "minus" operation through an HttpAsyncTask. CallbackModify then drops the task and writes the
 * returned JiuQian into the user SharedPreferences. Both mContext and mAsyncTask live on the
 * single shared instance, so the callback writes through the context of the latest call.
 */
package com.qualaNo.wine.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.HttpAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyUserJiuQian {
	private HttpAsyncTask mAsyncTask;
	private Context mContext;

	private ModifyUserJiuQian() {
	}

	private static class InstanceHolder {
		private static final ModifyUserJiuQian INSTANCE = new ModifyUserJiuQian();
	}

	public static final ModifyUserJiuQian getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public void onModifyUserJiuQian(Context context, float _jiuQian) {
		mContext = context;

		// 读取用户账号信息
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(Constants.mSpUser, Context.MODE_PRIVATE);

		String Account = sharedPreferences.getString("Account",Constants.mDefaultId);
		// The sign is dropped and the server is always told to subtract: -5 and 5 both send "5.0".
		float JiuQian = Math.abs(_jiuQian);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("account", Account));
		nameValuePairs.add(new BasicNameValuePair("jiuQian", String
				.valueOf(JiuQian)));
		nameValuePairs.add(new BasicNameValuePair("oper", "minus"));

		CallbackModify callback = new CallbackModify();
		String netName = Constants.netAddr + Constants.editUserJiuQian;
		mAsyncTask = new HttpAsyncTask(context, netName,
		nameValuePairs, callback,true);
		mAsyncTask.execute("");
	}

	private class CallbackModify implements HttpAsyncTask.HttpCallBack {

		@Override
		public void setResult(String result) {
			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}

			// The "errorNet" and "errorData" results leave the stored balance untouched.
			if (result.equals("errorNet")) {
			} else if (result.contentEquals("errorData")) {
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray array = jsonObject.getJSONArray("Data");
					// Only the first element of Data is read.
					if (array != null && array.length() > 0) {
						JSONObject dataObject = array.getJSONObject(0);
						if (dataObject != null) {
							String sJiuQian = dataObject.getString("JiuQian");
							// Empty or "null" values are stored as "0", so a reply whose JiuQian
							// is JSON null leaves the balance reading zero.
							if (sJiuQian == null || sJiuQian.isEmpty()
									|| sJiuQian.equals("null")) {
								sJiuQian = "0";
							}
							SharedPreferences sharedPreferences = mContext
									.getSharedPreferences(Constants.mSpUser,
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("JiuQian", sJiuQian);
							editor.commit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
}
