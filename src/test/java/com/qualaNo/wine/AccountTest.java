/*
 * Drives the account screens end to end under Robolectric against a local server rule. It covers
 * login, registration and password recovery with SMS codes read back from stdout, and the my tab
 * for a guest and for a user. It also covers profile edits, including the album-to-crop icon flow,
 * and the more-settings screen's cache, update and exit. Each test acts through view clicks, then
 * checks toasts, dialogs, the stored preferences and the server's copy of the user.
 */
package com.qualaNo.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.qualaNo.wine.activity.CheckPriceActivity;
import com.qualaNo.wine.activity.LoginActivity;
import com.qualaNo.wine.activity.MainActivity;
import com.qualaNo.wine.activity.MyAccountActivity;
import com.qualaNo.wine.activity.MyMoreActivity;
import com.qualaNo.wine.activity.MyRecordBrowse;
import com.qualaNo.wine.activity.MyRecordCollect;
import com.qualaNo.wine.activity.MyWineMoneyActivity;
import com.qualaNo.wine.activity.RegeisterAccountActivity;
import com.qualaNo.wine.activity.RegeisterAuthCodeActivity;
import com.qualaNo.wine.activity.StorageActivity;
import com.qualaNo.wine.photo.CutPicActivity;
import com.qualaNo.wine.photo.PhotoActivity;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.ToolImage;
import com.qualaNo.wine.util.WineApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, register and recover, the my tab, my account, more settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
	/**
	 * As a JUnit rule the server is set up around every test; server.get() reaches its records,
	 * such as the account a device belongs to.
	 */
	@Rule
	public final Run.Server server = new Run.Server();
	private PrintStream stdout;
	/**
	 * Everything printed during a test collects here; it is locked on each write and read so sms()
	 * never sees a half-written copy.
	 */
	private final ByteArrayOutputStream sms = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		// The server prints the codes it sends (its SMS stand-in): keep a copy of stdout.
		stdout = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				// Output still reaches the real stdout; the copy is only added alongside it.
				stdout.write(b);
				synchronized (sms) {
					sms.write(b);
				}
			}
		}, true));
	}

	@After
	public void tearDown() {
		// Restored so the copying stream does not outlive this test.
		System.setOut(stdout);
	}

	@Test
	public void login() {
		MainActivity main = myTab();
		main.findViewById(R.id.mIvUserIcon).performClick();
		LoginActivity login = Run.next(main, LoginActivity.class);
		EditText name = login.findViewById(R.id.mEtLoginName), pwd = login.findViewById(R.id.mEtLoginPwd);
		View enter = login.findViewById(R.id.mBtnEnter);
		// The checks run in order: the account first, then the password.
		enter.performClick();
		assertEquals("请输入账号！", name.getError().toString());
		name.setText("13800000000");
		enter.performClick();
		assertEquals("请输入密码！", pwd.getError().toString());
		// 654321 is not the stored password, so this login fails; 123456 below is the stored one.
		pwd.setText("654321");
		enter.performClick();
		Run.until(() -> "登录失败，请重新登录！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		pwd.setText("123456");
		enter.performClick();
		Run.until(login::isFinishing);
		assertEquals("1", Constants.mUserId);
		assertEquals("小张", user().getString("Alias", null));
		// Login also sends the push client id, and the server must map it to the account.
		String device = PushManager.getInstance().getClientid(login);
		Run.until(() -> "13800000000".equals(server.get().deviceAccount(device)));
	}

	@Test
	public void registerAndRecover() throws Exception {
		RegeisterAccountActivity reg = account(true);
		EditText phone = reg.findViewById(R.id.mEtPhone);
		View next = reg.findViewById(R.id.mBtnGetCode);
		// With ten digits the format check fires, and it comes before the agreement check.
		phone.setText("1380000000");
		next.performClick();
		assertEquals("手机号格式不正确", phone.getError().toString());
		phone.setText("13800000000");
		// The box starts ticked, so this click unticks it and the next click ticks it again.
		reg.findViewById(R.id.mCbAgree).performClick();
		next.performClick();
		assertEquals("请选择\"我已阅读并同意\"", ShadowToast.getTextOfLatestToast());
		reg.findViewById(R.id.mCbAgree).performClick();
		next.performClick();
		// 13800000000 is the seed user, so registering it is refused.
		Run.until(() -> "该手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));
		phone.setText("13912345678");
		next.performClick();
		Run.until(reg::isFinishing);
		// The new user then logs in with the chosen password, and the stored name shows the login
		// succeeded.
		logIn(setPassword(Run.next(reg, RegeisterAuthCodeActivity.class), "13912345678", "lisi", "abcdef"),
				"13912345678", "abcdef");
		assertEquals("lisi", user().getString("userName", null));

		// Recover mode uses the same screen with another title and no agreement box.
		reg = account(false);
		assertEquals("找回密码", ((TextView) reg.findViewById(R.id.title_text)).getText().toString());
		assertEquals(View.GONE, reg.findViewById(R.id.mCbAgree).getVisibility());
		phone = reg.findViewById(R.id.mEtPhone);
		phone.setText("13700000000");
		reg.findViewById(R.id.mBtnGetCode).performClick();
		// The reverse rule: an unknown number cannot recover a password.
		Run.until(() -> "该手机号尚未注册过".equals(ShadowToast.getTextOfLatestToast()));
		phone.setText("13800000000");
		reg.findViewById(R.id.mBtnGetCode).performClick();
		Run.until(reg::isFinishing);
		// Recover mode asks for no name; logging in with 654321 proves the seed user's password
		// was replaced.
		logIn(setPassword(Run.next(reg, RegeisterAuthCodeActivity.class), "13800000000", null, "654321"),
				"13800000000", "654321");
		assertEquals("1", Constants.mUserId);
	}

	@Test
	public void myTabForGuestAndUser() throws Exception {
		MainActivity main = myTab();
		assertEquals("游客", text(main, R.id.mTvUserName));
		// For a guest, each of these opens login instead of its own screen.
		int[] gated = { R.id.mTvUserName, R.id.mTvAccount, R.id.mLayoutStorage, R.id.mLayout_Collect };
		for (int id : gated) {
			main.findViewById(id).performClick();
			Run.next(main, LoginActivity.class);
		}

		// After Run.login a new main screen is built, so the tab is set up for the logged-in user.
		Run.login("123456");
		ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
		main = host.get();
		main.findViewById(R.id.linear_my).performClick();
		Run.settle(200);
		assertEquals("小张", text(main, R.id.mTvUserName));
		assertEquals("100", text(main, R.id.mTvJiuQian));
		// A clear corner pixel shows the icon is drawn round.
		assertEquals(Color.TRANSPARENT, icon(main).getPixel(2, 2));
		// Each row pairs a view with the screen it must open for a logged-in user.
		Object[][] rows = { { R.id.mIvUserIcon, MyAccountActivity.class }, { R.id.mTvAccount, MyAccountActivity.class },
				{ R.id.mLayoutCollect, MyRecordCollect.class }, { R.id.mLayout_Collect, MyRecordCollect.class },
				{ R.id.mLayoutBrowse, MyRecordBrowse.class }, { R.id.mLayoutStorage, StorageActivity.class },
				{ R.id.mLayoutMoney, MyWineMoneyActivity.class }, { R.id.mLayoutCheck, CheckPriceActivity.class },
				{ R.id.left_button, MyMoreActivity.class } };
		for (Object[] row : rows) {
			main.findViewById((Integer) row[0]).performClick();
			@SuppressWarnings("unchecked")
			Activity screen = Run.next(main, (Class<? extends Activity>) row[1]);
			Run.settle(100);
			// Each screen must still be open after settling.
			assertFalse(screen.isFinishing());
		}
		// Logged out elsewhere, back on the tab: the guest gets no trace of the user's icon.
		Constants.mUserId = Constants.mDefaultId;
		// Pause and resume make the tab refresh from Constants, as it would when coming back from
		// another screen.
		host.pause().resume();
		assertEquals("游客", text(main, R.id.mTvUserName));
		// Null means the user's icon is removed, not only replaced by the guest name.
		assertNull(((ImageView) main.findViewById(R.id.mIvUserIcon)).getDrawable());
	}

	@Test
	public void myAccountEdits() throws Exception {
		Run.login("123456");
		ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
		host.get().findViewById(R.id.linear_my).performClick();
		Run.settle(200);
		host.get().findViewById(R.id.mTvAccount).performClick();
		MyAccountActivity my = Run.next(host.get(), MyAccountActivity.class);
		// The seed user's sex, as stored at login.
		assertEquals("男", text(my, R.id.mTvSex));

		// edit() types into the one-field dialog and presses OK, and the row text is then awaited.
		edit(my, R.id.mLayoutShowName, "老张");
		Run.until(() -> "老张".equals(text(my, R.id.mTvShowName)));
		edit(my, R.id.mLayoutUserName, "zhangsan2");
		Run.until(() -> "zhangsan2".equals(text(my, R.id.mTvUserName)));
		// The sex dialog's OK without a choice changes nothing; a choice is sent.
		my.findViewById(R.id.mLayoutSex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mButton1).performClick();
		Run.settle(500);
		assertEquals("男", text(my, R.id.mTvSex));
		my.findViewById(R.id.mLayoutSex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mRbSex2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mButton1).performClick();
		Run.until(() -> "女".equals(text(my, R.id.mTvSex)));
		// Months are zero-based in updateDate, so month 2 is March and shows as 03 in the row.
		my.findViewById(R.id.mLayoutBirthday).performClick();
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.mDatePicker)).updateDate(1995, 2, 7);
		ShadowDialog.getLatestDialog().findViewById(R.id.mButton1).performClick();
		Run.until(() -> "1995-03-07".equals(text(my, R.id.mTvBirthday)));

		// The password dialog's checks, in their order, with the user read back as after a restart;
		// then the change reaches the server.
		com.qualaNo.wine.util.UtilData.getInstance().onReadUser(my);
		my.findViewById(R.id.mLayoutModifyPwd).performClick();
		Dialog pwd = ShadowDialog.getLatestDialog();
		// Each row holds old, new, confirm and the expected toast, and the order follows the
		// rules. The old password comes first, then an empty new one, then the new length of 6 to
		// 16 (12345 fails before the empty confirm is looked at). Then come an empty confirm, the
		// confirm length (17 characters), a mismatch, and new equal to old.
		String[][] tries = { { "000000", "", "", "旧密码错误" }, { "123456", "", "", "新密码不可为空" },
				{ "123456", "12345", "", "请输入6-16个字符" }, { "123456", "654321", "", "确认密码不可为空" },
				{ "123456", "654321", "12345678901234567", "请输入6-16个字符" },
				{ "123456", "654321", "654322", "两次密码不相同" }, { "123456", "123456", "123456", "新密码和旧密码相同" },
				{ "123456", "654321", "654321", "密码修改成功！" } };
		for (String[] t : tries) {
			// Reset so a message equal to the previous one still counts as new.
			ShadowToast.reset();
			((EditText) pwd.findViewById(R.id.mEtContext0)).setText(t[0]);
			((EditText) pwd.findViewById(R.id.mEtContext1)).setText(t[1]);
			((EditText) pwd.findViewById(R.id.mEtContext2)).setText(t[2]);
			pwd.findViewById(R.id.mButton1).performClick();
			Run.until(() -> t[3].equals(ShadowToast.getTextOfLatestToast()));
		}
		// A second change in the same run takes the password just set as the old one.
		my.findViewById(R.id.mLayoutModifyPwd).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		ShadowToast.reset();
		((EditText) again.findViewById(R.id.mEtContext0)).setText("654321");
		((EditText) again.findViewById(R.id.mEtContext1)).setText("112233");
		((EditText) again.findViewById(R.id.mEtContext2)).setText("112233");
		again.findViewById(R.id.mButton1).performClick();
		Run.until(() -> "密码修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The server accepts 112233 at Login, so the second change reached it, and the row holds
		// every edit above.
		JSONObject row = row("112233");
		assertEquals("老张 zhangsan2 女 1995-03-07", row.getString("Alias") + " " + row.getString("UserName") + " "
				+ row.getString("Sex") + " " + row.getString("Age"));

		// A background choice is sent and kept.
		my.findViewById(R.id.mBtnBg3).performClick();
		// The background is sent as the drawable's resource id, in decimal text.
		String bg = String.valueOf(R.drawable.my_account_pic3);
		Run.until(() -> bg.equals(row("112233").optString("BgImage")));
		assertEquals(bg, user().getString("BgImage", null));

		// An album picture goes through the crop screen and becomes the round icon.
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		// 60x40 blue with red columns 10 to 49; the centred 40x40 square starts at (60-40)/2 = 10,
		// so a correct crop holds no blue.
		Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		for (int x = 10; x < 50; x++) {
			for (int y = 0; y < 40; y++) {
				picture.setPixel(x, y, Color.RED);
			}
		}
		try (FileOutputStream out = new FileOutputStream(new File(dcim, "p1.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		my.findViewById(R.id.mIvUserIcon).performClick();
		// The negative button of the icon dialog opens the album.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Run.settle(100);
		PhotoActivity photo = Run.next(my, PhotoActivity.class);
		GridView grid = photo.findViewById(R.id.child_grid);
		// Item 0 is p1.png, the newest file in DCIM.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals(9527, shadowOf(photo).getResultCode());
		// Hands the album's result back as the system would, which opens the crop screen.
		shadowOf(my).receiveResult(photo.getIntent(), 9527, shadowOf(photo).getResultIntent());
		CutPicActivity cut = Run.next(my, CutPicActivity.class);
		cut.findViewById(R.id.cut_pic_btn).performClick();
		assertEquals(123, shadowOf(cut).getResultCode());
		Bitmap square = BitmapFactory.decodeFile(Constants.mImgPath + "eWine_1.jpg");
		// The shorter edge, 40, sets the size of the square.
		assertEquals(40, square.getWidth());
		assertEquals(40, square.getHeight());
		// Passes on the crop result with no intent, so the screen has to take the picture from the
		// saved file.
		shadowOf(my).receiveResult(cut.getIntent(), 123, null);
		// Round (a clear corner) and cropped to the red middle (no blue at the left edge).
		assertEquals(Color.TRANSPARENT, icon(my).getPixel(2, 2));
		assertTrue(Color.red(icon(my).getPixel(3, 50)) > 200 && Color.blue(icon(my).getPixel(3, 50)) < 50);
		// The upload is complete once the server row has an Image value.
		Run.until(() -> !row("112233").optString("Image").isEmpty());

		// Back on the my tab: the new name, the chosen background and the round icon.
		my.findViewById(R.id.left_button).performClick();
		// Pause and resume reload the tab with the edited user.
		host.pause().resume();
		assertEquals("老张", text(host.get(), R.id.mTvUserName));
		assertEquals(icon(my).getPixel(3, 50), icon(host.get()).getPixel(3, 50));
		assertEquals(((BitmapDrawable) my.getDrawable(R.drawable.my_account_pic3)).getBitmap(),
				((BitmapDrawable) host.get().findViewById(R.id.mLayoutUser).getBackground()).getBitmap());
	}

	@Test
	public void moreSettings() throws Exception {
		Run.login("123456");
		MainActivity main = myTab();
		Dialog onStart = ShadowDialog.getLatestDialog();
		// The server offers 9.9 against the installed 1.0, so opening the main screen while logged
		// in already shows the update prompt.
		assertEquals("最新版本为 V9.9，是否更新？", text(onStart, R.id.mTvContext));
		// The image cache holds 2.5 M: shown, then cleared. (The loader is one a process: point it
		// at this test's folders.)
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
		// The rebuilt loader replaces the application's, so the file written next lands in its
		// cache folder under mImgPath.
		WineApplication.imageLoader = ToolImage.initImageLoader(main);
		File cached = new File(StorageUtils.getOwnCacheDirectory(main, Constants.mImgPath), "cached");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// 5 * 512 * 1024 = 2,621,440 bytes, which is 2.5 MiB, so the row reads 2.5, possibly
			// followed by more digits, then M.
			out.write(new byte[5 * 512 * 1024]);
		}
		main.findViewById(R.id.left_button).performClick();
		MyMoreActivity more = Run.next(main, MyMoreActivity.class);
		assertEquals("V1.0", text(more, R.id.mTvAbout));
		String size = text(more, R.id.mTvCache);
		assertTrue(size, size.matches("2\\.5[0-9]*M"));

		more.findViewById(R.id.mLayoutCache).performClick();
		assertEquals("是否清除缓存？", text(ShadowDialog.getLatestDialog(), R.id.mTvContext));
		ShadowDialog.getLatestDialog().findViewById(R.id.mButton1).performClick();
		Dialog done = ShadowDialog.getLatestDialog();
		// The cleared amount repeats the size shown, with a space before M.
		assertEquals("已清除" + size.replace("M", "") + " M 内存", text(done, R.id.mTvContext));
		assertFalse(cached.exists());
		// An information dialog, so only the OK button shows.
		assertEquals(View.GONE, done.findViewById(R.id.mButton2).getVisibility());
		done.findViewById(R.id.mButton1).performClick();
		assertEquals("", text(more, R.id.mTvCache));

		more.findViewById(R.id.mLayoutAbout).performClick();
		// Opening About checks for updates again; the wait ends when a new dialog appears, and it
		// must not be the startup one.
		Run.until(() -> ShadowDialog.getLatestDialog() != done);
		assertNotSame(onStart, ShadowDialog.getLatestDialog());
		assertEquals("最新版本为 V9.9，是否更新？", text(ShadowDialog.getLatestDialog(), R.id.mTvContext));
		// The download is refused by the signature check: the placeholder file is no signed package.
		ShadowDialog.getLatestDialog().findViewById(R.id.mButton1).performClick();
		Run.until(() -> "版本升级失败，请重新升级！".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing of the refused download is left in the app folder.
		assertFalse(new File(Constants.appRootAddr + "wine.apk").exists());

		more.findViewById(R.id.mBtnExit).performClick();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("退出后下次将无法自动登录", text(exit, R.id.mTvContext));
		exit.findViewById(R.id.mButton1).performClick();
		// Exit writes the guest id to the preference file and closes both screens.
		assertEquals(Constants.mDefaultId, user().getString("Id", null));
		assertTrue(more.isFinishing());
		assertTrue(main.isFinishing());
	}

	/** The main screen showing the my tab. */
	private MainActivity myTab() {
		// setup creates, starts and resumes the screen before the tab is clicked and given time to
		// load.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.linear_my).performClick();
		Run.settle(200);
		return main;
	}

	/** The register (true) or find password (false) screen, reached from login. */
	private RegeisterAccountActivity account(boolean register) {
		// A guest, so the icon click leads to login.
		Constants.mUserId = Constants.mDefaultId;
		MainActivity main = myTab();
		main.findViewById(R.id.mIvUserIcon).performClick();
		LoginActivity login = Run.next(main, LoginActivity.class);
		login.findViewById(register ? R.id.mTvRegister : R.id.mTvFindPwd).performClick();
		// Login finishes itself as it opens the register screen.
		assertTrue(login.isFinishing());
		return Run.next(login, RegeisterAccountActivity.class);
	}

	/** Passes the code page with a wrong, then the sent code, and sets the password. */
	private LoginActivity setPassword(RegeisterAuthCodeActivity auth, String phone, String name, String pwd) {
		Run.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// Every match is scanned and the last one kept, so the newest code for this phone wins
		// over codes from earlier steps.
		Matcher m = Pattern.compile("SMS to " + phone + ": (\\d{6})").matcher(sms());
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		EditText typed = auth.findViewById(R.id.mEtAuthCode);
		// Only the first digit changes, 9 to 0 and anything else to 9, so the wrong code keeps the
		// right length; for example, 482913 becomes 982913.
		typed.setText((code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
		ShadowToast.reset();
		auth.findViewById(R.id.mBtnSubmitCode).performClick();
		Run.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		typed.setText(code);
		auth.findViewById(R.id.mBtnSubmitCode).performClick();
		// The complete button exists only once the code is accepted.
		Run.until(() -> auth.findViewById(R.id.mBtnComplete) != null);
		// The name field shows only when registering; recovery passes null.
		assertEquals(name == null ? View.GONE : View.VISIBLE, auth.findViewById(R.id.mEtUserName).getVisibility());
		if (name != null) {
			((EditText) auth.findViewById(R.id.mEtUserName)).setText(name);
		}
		((EditText) auth.findViewById(R.id.mEtUserPwd1)).setText(pwd);
		((EditText) auth.findViewById(R.id.mEtUserPwd2)).setText(pwd);
		auth.findViewById(R.id.mBtnComplete).performClick();
		Run.until(auth::isFinishing);
		return Run.next(auth, LoginActivity.class);
	}

	private static void logIn(LoginActivity login, String phone, String pwd) {
		((EditText) login.findViewById(R.id.mEtLoginName)).setText(phone);
		((EditText) login.findViewById(R.id.mEtLoginPwd)).setText(pwd);
		login.findViewById(R.id.mBtnEnter).performClick();
		Run.until(login::isFinishing);
	}

	/** The seed user as the server keeps it. */
	private static JSONObject row(String pwd) {
		try {
			// Reads the seed user by logging in through the server's Login path, which also proves
			// pwd is the current password; any failure fails the test.
			return new JSONObject(Run.http(Constants.Login, "account=13800000000&password=" + pwd)).getJSONArray("Data")
					.getJSONObject(0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private String sms() {
		synchronized (sms) {
			return sms.toString();
		}
	}

	private static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.mSpUser, Context.MODE_PRIVATE);
	}

	private static void edit(Activity screen, int row, String value) {
		screen.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.mEtContext)).setText(value);
		dialog.findViewById(R.id.mButton1).performClick();
	}

	private static Bitmap icon(Activity screen) {
		// Assumes the icon holds a BitmapDrawable; a null drawable throws here.
		return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.mIvUserIcon)).getDrawable()).getBitmap();
	}

	private static String text(Object screen, int id) {
		// Takes an Activity or a Dialog, and anything that is not an Activity is treated as a
		// Dialog.
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
