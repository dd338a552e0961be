/*
 * Shows and edits the signed-in user's profile: display name, user name, sex, birth date,
 * password, header background and avatar. A click on a row records the field being changed in
 * mModifyId and opens a dialog. The dialog's callback stores the new value in mModifyStr and calls
 * onModifyUserInfo, which posts the user id plus that one field to the server through
 * HttpAsyncTask. CallbackUrl reads the same two fields when the reply arrives to update the label
 * and saved preferences, so they must not change in between. Avatar changes go from camera or
 * gallery to a crop screen before the upload.
 */
package com.qualaNo.wine.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.View.MyDialog_Birthday;
import com.qualaNo.wine.View.MyDialog_Edit;
import com.qualaNo.wine.View.MyDialog_ModifyPwd;
import com.qualaNo.wine.View.MyDialog_Sex;
import com.qualaNo.wine.photo.CutPicActivity;
import com.qualaNo.wine.photo.PhotoActivity;
import com.qualaNo.wine.util.MethodBitmap;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.HttpAsyncTask;
import com.qualaNo.wine.util.UtilData;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyAccountActivity extends BaseActivity{
	private TextView title_text;
	private ImageButton left_button;

	/**
	 * Decides which single field onModifyUserInfo sends and which branch CallbackUrl applies on
	 * success; it is set before each dialog opens or upload starts.
	 */
	private int mModifyId = 1; // 修改的位置：1-昵称；2-用户名；3-性别；4-出生年月；5-密码；6-背景图片；7-头像
	/**
	 * Latest value accepted from a dialog; the same text is uploaded and, on success, shown and
	 * saved locally.
	 */
	private String mModifyStr = "";
	private RelativeLayout mShowBgLayout, mLayoutUserName, mLayoutShowName,
			mLayoutSex, mLayoutBirthday, mLayoutModifyPwd;
	private TextView mTvUserName, mTvShowName, mTvSex, mTvBirthday;
	private ImageView mIvUserIcon;
	private ImageButton mBtnBg1, mBtnBg2, mBtnBg3, mBtnBg4;
	/**
	 * Prefix of the avatar file name; the full name is this prefix plus Constants.mUserId plus
	 * ".jpg", shared by the camera output path and the crop screen.
	 */
	private String mUserIconPath = "", mUserIconName = "eWine_";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		// 创建存储头像的目录
		onCreateDir(Constants.mImgPath);

		onInitTopBar();
		onInitControl();
	}

	private void onInitTopBar() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("我的账户");
		left_button = (ImageButton) findViewById(R.id.left_button);
		left_button.setOnClickListener(mOnClickListener);
		left_button.setBackgroundResource(R.drawable.back_whitebg_selector);
	}

	private void onInitControl() {
		mShowBgLayout = (RelativeLayout) findViewById(R.id.mShowBgLayout);
		mIvUserIcon = (ImageView) findViewById(R.id.mIvUserIcon);
		mBtnBg1 = (ImageButton) findViewById(R.id.mBtnBg1);
		mBtnBg2 = (ImageButton) findViewById(R.id.mBtnBg2);
		mBtnBg3 = (ImageButton) findViewById(R.id.mBtnBg3);
		mBtnBg4 = (ImageButton) findViewById(R.id.mBtnBg4);
		mIvUserIcon.setOnClickListener(mOnClickListener);
		mBtnBg1.setOnClickListener(mOnClickListener);
		mBtnBg2.setOnClickListener(mOnClickListener);
		mBtnBg3.setOnClickListener(mOnClickListener);
		mBtnBg4.setOnClickListener(mOnClickListener);

		mLayoutUserName = (RelativeLayout) findViewById(R.id.mLayoutUserName);
		mLayoutShowName = (RelativeLayout) findViewById(R.id.mLayoutShowName);
		mLayoutSex = (RelativeLayout) findViewById(R.id.mLayoutSex);
		mLayoutBirthday = (RelativeLayout) findViewById(R.id.mLayoutBirthday);
		mLayoutModifyPwd = (RelativeLayout) findViewById(R.id.mLayoutModifyPwd);
		mLayoutUserName.setOnClickListener(mOnClickListener);
		mLayoutShowName.setOnClickListener(mOnClickListener);
		mLayoutSex.setOnClickListener(mOnClickListener);
		mLayoutBirthday.setOnClickListener(mOnClickListener);
		mLayoutModifyPwd.setOnClickListener(mOnClickListener);

		mTvUserName = (TextView) findViewById(R.id.mTvUserName);
		mTvShowName = (TextView) findViewById(R.id.mTvShowName);
		mTvSex = (TextView) findViewById(R.id.mTvSex);
		mTvBirthday = (TextView) findViewById(R.id.mTvBirthday);

		// A stored background id of 0 means none was chosen, so the first built-in picture is used
		// as the default.
		int id = UtilData.getInstance().onGetIconBg(this);
		if (id == 0) {
			mShowBgLayout.setBackgroundResource(R.drawable.my_account_pic1);
		}else {
			mShowBgLayout.setBackgroundResource(id);
		}
		
		// The icon is drawn as a circle through MethodBitmap; when no bitmap comes back the view
		// is cleared with resource 0.
		Bitmap bmp = UtilData.getInstance().onGetUserIcon(false);
		if (bmp != null) {
			mIvUserIcon.setImageBitmap(MethodBitmap.getCircleBitmap(bmp));
		} else {
			mIvUserIcon.setImageResource(0);
		}

		// Labels are filled from the user preferences under the same keys CallbackUrl writes after
		// a successful change; missing keys show as empty text.
		SharedPreferences shared = getSharedPreferences(Constants.mSpUser,
				Context.MODE_PRIVATE);
		String userName = shared.getString("userName", "");
		String Alias = shared.getString("Alias", "");
		String Age = shared.getString("Age", "");
		String Sex = shared.getString("Sex", "");

		mTvUserName.setText(userName);
		mTvShowName.setText(Alias);
		mTvSex.setText(Sex);
		mTvBirthday.setText(Age);
	
	}

	/**
	 * One listener serves the back button, the avatar, four background buttons and five edit rows,
	 * dispatching on the view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:
				finish();
				break;
			case R.id.mIvUserIcon: // 用户头像图标点击
				// 对话框选择从相册或者直接拍照获取照片
				ShowPickDialog();
				break;
			// Background buttons change the header at once, then save and upload the choice
			// through onSetIconBg without waiting for the server.
			case R.id.mBtnBg4: // 设置背景图片4
				mShowBgLayout.setBackgroundResource(R.drawable.my_account_pic4);
				onSetIconBg(R.drawable.my_account_pic4);
				break;
			case R.id.mBtnBg3: // 设置背景图片3
				mShowBgLayout.setBackgroundResource(R.drawable.my_account_pic3);
				onSetIconBg(R.drawable.my_account_pic3);
				break;
			case R.id.mBtnBg2: // 设置背景图片2
				mShowBgLayout.setBackgroundResource(R.drawable.my_account_pic2);
				onSetIconBg(R.drawable.my_account_pic2);
				break;
			case R.id.mBtnBg1: // 设置背景图片1
				mShowBgLayout.setBackgroundResource(R.drawable.my_account_pic1);
				onSetIconBg(R.drawable.my_account_pic1);
				break;
			case R.id.mLayoutUserName: // 用户名修改
				// Set before the dialog opens because editCallBack is shared by user name and
				// display name; only mModifyId tells onModifyUserInfo which server field to send.
				mModifyId = 2;
				editCallBack callEdit2 = new editCallBack();
				MyDialog_Edit dialogEdit2 = new MyDialog_Edit(
						MyAccountActivity.this, "修改用户名", "请输入用户名！", callEdit2);
				dialogEdit2.show();
				break;
			case R.id.mLayoutShowName: // 昵称修改
				mModifyId = 1;
				editCallBack callEdit1 = new editCallBack();
				MyDialog_Edit dialogEdit1 = new MyDialog_Edit(
						MyAccountActivity.this, "修改昵称", "请输入昵称！", callEdit1);
				dialogEdit1.show();
				break;
			case R.id.mLayoutSex: // 性别修改|男 女
				mModifyId = 3;
				sexCallBack callSex = new sexCallBack();
				MyDialog_Sex dialogSex = new MyDialog_Sex(MyAccountActivity.this,
						"选择性别", callSex);
				dialogSex.show();
				break;
			case R.id.mLayoutBirthday: // 生日修改
				mModifyId = 4;
				birthdayCallBack callBirthday = new birthdayCallBack();
				MyDialog_Birthday dialogBirthday = new MyDialog_Birthday(MyAccountActivity.this, "修改出生年月", callBirthday);
				dialogBirthday.show();
				break;
			case R.id.mLayoutModifyPwd: // 密码修改
				mModifyId = 5;
				pwdCallBack callPwd = new pwdCallBack();
				MyDialog_ModifyPwd dialogPwd = new MyDialog_ModifyPwd(MyAccountActivity.this, "修改密码", callPwd);
				dialogPwd.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The four dialog callbacks behave the same way: a null, empty or "cancel" result is ignored,
	 * otherwise the value is stored and uploaded for the field chosen by the last click.
	 */
	public class birthdayCallBack implements
			MyDialog_Birthday.DialogBirthdayCallBack {
		@Override
		public void setResult(String result) {
			if (result != null && !result.isEmpty() && !result.equals("cancel")) {
				mModifyStr = result;
				// -1 is passed because only the background upload reads the id argument.
				onModifyUserInfo(-1);
			}
		}
	}

	public class sexCallBack implements MyDialog_Sex.DialogSexCallBack {
		@Override
		public void setResult(String result) {
			if (result != null && !result.isEmpty() && !result.equals("cancel")) {
				mModifyStr = result;
				onModifyUserInfo(-1);
			}
		}
	}

	public class editCallBack implements MyDialog_Edit.DialogEditCallBack {
		@Override
		public void setResult(String result) {
			if (result != null && !result.isEmpty() && !result.equals("cancel")) {
				mModifyStr = result;
				onModifyUserInfo(-1);
			}
		}
	}

	public class pwdCallBack implements
			MyDialog_ModifyPwd.DialogModifyPwdCallBack {
		@Override
		public void setResult(String result) {
			if (result != null && !result.isEmpty() && !result.equals("cancel")) {
				mModifyStr = result;
				onModifyUserInfo(-1);
			}
		}
	}
	
	// 设置头像对话框
	private void ShowPickDialog() {
		// Gallery goes through PhotoActivity with request code 2, and camera writes straight to
		// the avatar file with request code 1; both paths then lead to the crop step.
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setNegativeButton("相册",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(MyAccountActivity.this,PhotoActivity.class);  
								intent.putExtra("isUserIcon", true);
								startActivityForResult(intent, 2);
							}
						})
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// Same file name that onNextActivity gives the crop screen, so a
								// photo taken here is the one cropped when no fullPath is sent.
								String path = Constants.mImgPath + mUserIconName
										+ Constants.mUserId + ".jpg";
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(path)));
								startActivityForResult(intent, 1);
							}
						}).show();
	}
	
	// 相机拍照或者从相册选取图片后对图片裁切
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes chain the avatar flow: 1 (camera) and 2 (gallery) both open 3 (the crop
		// screen), whose result starts the upload.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				onNextActivity(null);
			}
			break;
		case 2:
			// The gallery screen reports success with the result code 9527 instead of RESULT_OK
			// and returns the chosen image path under "name".
			if (resultCode == 9527) {
				Bundle bundle = data != null ? data.getExtras() : null;
				if (data != null && bundle != null) {
					String path = bundle.getString("name");
					onNextActivity(path);
				}
			}
			break;
		case 3:
			// Crop success comes back as result code 123; the icon is reloaded, and only a
			// non-null bitmap leads to an upload with mModifyId 7.
			if (resultCode == 123) {
				Bitmap bmp = UtilData.getInstance().onGetUserIcon(true);
				if (bmp != null) {
					mIvUserIcon.setImageBitmap(MethodBitmap.getCircleBitmap(bmp));
					mModifyId = 7;
					onModifyUserInfo(-1);
				} else {
					mIvUserIcon.setImageResource(0);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * With a null path only bmpPath and bmpName are sent, so the crop screen works on the camera
	 * file; a gallery path is added as fullPath, and bmpPath plus bmpName name the avatar file in
	 * both cases.
	 */
	private void onNextActivity(String path) {
		Intent intent = new Intent(MyAccountActivity.this, CutPicActivity.class);
		if (path != null) {
			intent.putExtra("fullPath", path);
		}
		intent.putExtra("bmpPath", Constants.mImgPath);
		intent.putExtra("bmpName", mUserIconName + Constants.mUserId + ".jpg");
		startActivityForResult(intent, 3);
	}

	/**
	 * mkdirs also creates any missing parent directories.
	 */
	private void onCreateDir(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	// 将修改的用户信息上传到服务器
	private void onModifyUserInfo(int id) {
		// The user id is always sent first, and at most one field follows, chosen by mModifyId, so
		// each request changes a single value.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("id", Constants.mUserId));

		if (mModifyId == 1) { // 昵称
			list.add(new BasicNameValuePair("Alias", mModifyStr));
		} else if (mModifyId == 2) { // 用户名
			list.add(new BasicNameValuePair("username", mModifyStr));
		} else if (mModifyId == 3) { // 性别
			list.add(new BasicNameValuePair("sex", mModifyStr));
		} else if (mModifyId == 4) { // 生日
			list.add(new BasicNameValuePair("age", mModifyStr));
		} else if (mModifyId == 5) { // 密码
			list.add(new BasicNameValuePair("password", mModifyStr));
		} else if (mModifyId == 6) { // 背景图标
			// Only the background case uses the id argument, sent as the drawable resource id in
			// text form.
			list.add(new BasicNameValuePair("bgImage", String.valueOf(id)));
		}else if (mModifyId == 7) { // 照片
			list.add(new BasicNameValuePair("image", "this is a test."));
		}

		// The request runs asynchronously and its reply goes to CallbackUrl, the only place where
		// labels and preferences are updated for these fields.
		String url = Constants.netAddr + Constants.Editmemberuser;
		CallbackUrl urlCall = new CallbackUrl();
		mAsyncTask = new HttpAsyncTask(this, url, list, urlCall, false);
		mAsyncTask.execute("");
	}

	private class CallbackUrl implements HttpAsyncTask.HttpCallBack {
		@Override
		public void setResult(String result) {
			// The finished task is cancelled and the field cleared so it no longer refers to it.
			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			// Any reply other than "errorNet" or "errorData" counts as success.
			if (result.equals("errorNet") || result.contentEquals("errorData")) {
				Toast.makeText(MyAccountActivity.this, "修改用户信息失败！",
						Toast.LENGTH_SHORT).show();
			} else {
				// Each branch updates its label, shows a toast and writes the preference key that
				// onInitControl reads, so the new value appears the next time the screen opens.
				if (mModifyId == 1) { // 昵称
					mTvShowName.setText(mModifyStr);
					Toast.makeText(MyAccountActivity.this, "昵称修改成功！",
							Toast.LENGTH_SHORT).show();
					UtilData.getInstance().onKeyUser(MyAccountActivity.this,
							"Alias", mModifyStr);
				} else if (mModifyId == 2) { // 用户名
					mTvUserName.setText(mModifyStr);
					Toast.makeText(MyAccountActivity.this, "用户名修改成功！",
							Toast.LENGTH_SHORT).show();
					UtilData.getInstance().onKeyUser(MyAccountActivity.this,
							"userName", mModifyStr);
				} else if (mModifyId == 3) { // 性别
					mTvSex.setText(mModifyStr);
					Toast.makeText(MyAccountActivity.this, "性别修改成功！",
							Toast.LENGTH_SHORT).show();
					UtilData.getInstance().onKeyUser(MyAccountActivity.this,
							"Sex", mModifyStr);
				} else if (mModifyId == 4) { // 生日
					mTvBirthday.setText(mModifyStr);
					Toast.makeText(MyAccountActivity.this, "出生年月修改成功！",
							Toast.LENGTH_SHORT).show();
					UtilData.getInstance().onKeyUser(MyAccountActivity.this,
							"Age", mModifyStr);
				} else if (mModifyId == 5) { // 密码
					Toast.makeText(MyAccountActivity.this, "密码修改成功！",
							Toast.LENGTH_SHORT).show();
					// The typed password is passed with the user id through UtilData.onHashPwd,
					// and that result, not the typed text, is kept in Constants.mUserPwd and in
					// preferences under "pwd".
					Constants.mUserPwd = UtilData.getInstance().onHashPwd(
							Constants.mUserId, mModifyStr);
					UtilData.getInstance().onKeyUser(MyAccountActivity.this,
							"pwd", Constants.mUserPwd);
				}else if (mModifyId == 6) { // 背景图标

				}
			}
		}
	}


	/**
	 * The choice is saved locally under "BgImage" before the upload starts; any exception is
	 * printed and swallowed.
	 */
	private void onSetIconBg(int id) {
		try {
			UtilData.getInstance().onKeyUser(MyAccountActivity.this,
					"BgImage", String.valueOf(id));
			mModifyId = 6;
			onModifyUserInfo(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
