/*
 * Runs the account helpers under Robolectric without the server. It covers the phone pattern,
 * UtilData writing and reading the user preference file, and SetUpdata's handling of update
 * replies fed straight into its callback. The update test tells whether a dialog appeared by
 * comparing the latest dialog before and after each reply.
 */
package com.qualaNo.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.qualaNo.wine.controller.SetUpdata;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.MethodPhone;
import com.qualaNo.wine.util.UtilData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules the account screens rest on: phone numbers, the stored user, the update check. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Test
	public void mobileNumbers() {
		// Accepted: 11 digits starting with 13, 19 and 15.
		for (String ok : new String[] { "13800000000", "19912345678", "15000000001" }) {
			assertTrue(ok, MethodPhone.isMobileNum(ok));
		}
		// Rejected in turn: null, empty, 10 and 12 digits, a second digit of 2, a leading 2, a
		// letter, and a leading space, which fails because the pattern must match the whole
		// string.
		for (String bad : new String[] { null, "", "1380000000", "138000000000", "12800000000", "23800000000",
				"1380000000a", " 13800000000" }) {
			assertFalse(bad, MethodPhone.isMobileNum(bad));
		}
	}

	@Test
	public void userIsWrittenAndReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences sp = context.getSharedPreferences(Constants.mSpUser, Context.MODE_PRIVATE);
		UtilData.getInstance().onWriteUser(context, user("zhangsan", "13800000000", "男", "100"), "123456");
		// The password is kept as a hash, never as its text.
		String stored = sp.getString("pwd", "");
		// An empty value and a value containing the plain text both fail.
		assertFalse(stored, stored.isEmpty() || stored.contains("123456"));
		// Missing ("null") fields are stored empty, missing wine money as 0; no password keeps the old one.
		UtilData.getInstance().onWriteUser(context, user("null", "null", "null", "null"), "");
		assertEquals("", sp.getString("userName", null));
		assertEquals("", sp.getString("Account", null));
		assertEquals("", sp.getString("Sex", null));
		assertEquals("0", sp.getString("JiuQian", null));
		assertEquals(stored, sp.getString("pwd", null));

		// A null password, like an empty one, leaves the stored hash in place, as the check on
		// mUserPwd below confirms.
		UtilData.getInstance().onWriteUser(context, user("zhangsan", "13800000000", "男", "100"), null);
		// The fields are cleared first so the values checked next can only have come from
		// onReadUser.
		Constants.mUserId = Constants.mDefaultId;
		Constants.mUserName = Constants.mUserPwd = "";
		UtilData.getInstance().onReadUser(context);
		// The expected Id, UserName and Account are the ones user() put in the reply.
		assertEquals("1 zhangsan 13800000000", Constants.mUserId + " " + Constants.mUserName + " " + Constants.mAccount);
		assertEquals(stored, Constants.mUserPwd);
		assertEquals("100", sp.getString("JiuQian", null));
	}

	@Test
	public void updateDialogOnlyForANewerWineVersion() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Constants.mCurVersion = "1.0";
		SetUpdata updata = new SetUpdata(activity);
		// The third column: the dialog that shows, or "" for none.
		String[][] cases = { { "wine", "1.0", "" }, { "wine", "0.9", "" }, { "wine", "null", "" }, { "shop", "2.0", "" },
				{ "wine", "1.1", "最新版本为 V1.1，是否更新？" }, { "wine", "9.9", "最新版本为 V9.9，是否更新？" } };
		// The same, an older and an unparseable version, and another app's entry all give no
		// dialog, while 1.1 and 9.9 against 1.0 do.
		for (String[] c : cases) {
			Dialog before = ShadowDialog.getLatestDialog();
			// setResult is called directly, as HttpAsyncTask would call it on success, so no
			// network is involved.
			updata.new checkUpdataCallback().setResult("{\"State\":\"1\",\"Data\":[{\"appName\":\"" + c[0]
					+ "\",\"version\":\"" + c[1] + "\",\"url\":\"/files/wine.apk\"}]}");
			Dialog after = ShadowDialog.getLatestDialog();
			// The case's version is the failure message, so a failing case names itself.
			assertEquals(c[1], c[2], after == before ? ""
					: ((TextView) after.findViewById(R.id.mTvContext)).getText().toString());
		}
		// Only the first "wine" entry counts.
		Dialog before = ShadowDialog.getLatestDialog();
		updata.new checkUpdataCallback().setResult("{\"State\":\"1\",\"Data\":[{\"appName\":\"shop\",\"version\":\"5.0\","
				+ "\"url\":\"\"},{\"appName\":\"wine\",\"version\":\"1.0\",\"url\":\"\"},{\"appName\":\"wine\","
				+ "\"version\":\"5.0\",\"url\":\"\"}]}");
		// The latest dialog is unchanged: the shop 5.0 entry and the later wine 5.0 are both
		// ignored because the first wine entry equals the current 1.0.
		assertEquals(before, ShadowDialog.getLatestDialog());
		// Versions compare part by part as numbers: 1.10 is newer than 1.9.
		Constants.mCurVersion = "1.9";
		updata.new checkUpdataCallback().setResult("{\"State\":\"1\",\"Data\":[{\"appName\":\"wine\","
				+ "\"version\":\"1.10\",\"url\":\"\"}]}");
		assertEquals("最新版本为 V1.10，是否更新？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mTvContext)).getText().toString());
	}

	/**
	 * Builds a successful login-style reply with a fixed Id of 1 and a fixed Alias, placing the
	 * four arguments in UserName, Account, Sex and JiuQian; the text null marks a missing field.
	 */
	private static String user(String userName, String account, String sex, String jiuQian) {
		return "{\"State\":\"1\",\"Data\":[{\"UserName\":\"" + userName + "\",\"Alias\":\"小张\",\"Account\":\""
				+ account + "\",\"Phone\":\"13800000000\",\"Id\":\"1\",\"Age\":\"\",\"Sex\":\"" + sex
				+ "\",\"IdNumber\":\"\",\"CreatTime\":\"\",\"Image\":\"\",\"Balance\":\"0\",\"BgImage\":\"0\","
				+ "\"JiuQian\":\"" + jiuQian + "\"}]}";
	}
}
