/*
 * Walks through three requests that share one callback: send a code to the phone, check the typed
 * code, then register or reset the password. mTaskStep records which request is in flight, and
 * only one can run at a time. A successful check keeps mCode and swaps the content to the password
 * layout in the same activity. Completion goes to LoginActivity and finishes this screen.
 */
package com.qualaNo.wine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.HttpAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 验证码页面: the server sends a code to "regeisterPhone"; once the typed code is accepted the
 * same screen asks for the password (and the name when "isRegeister"), then registers or resets
 * the password and goes to login.
 */
public class RegeisterAuthCodeActivity extends BaseActivity {
	/**
	 * These values are stored in mTaskStep so the callback can tell which answer it received.
	 */
	private static final int STEP_SEND = 1, STEP_CHECK = 2, STEP_COMPLETE = 3;

	private TextView title;
	private ImageButton left_button;

	private EditText mEtAuthCode;
	private EditText mEtUserName, mEtUserPwd1, mEtUserPwd2;

	private String mPhone;
	private String mCode;
	private Boolean mIsRegeister = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regeister_authcode);

		mPhone = getIntent().getStringExtra("regeisterPhone");
		mIsRegeister = getIntent().getBooleanExtra("isRegeister", true);
		onInitTopBar();
		onInitControl();
		// A code is requested as soon as the screen opens; the "get code" button only resends it.
		onSendCode();
	}

	/**
	 * 初始化TitleBar; run again after the password page replaces the content.
	 */
	private void onInitTopBar() {
		title = (TextView) findViewById(R.id.title_text);
		title.setText(mIsRegeister ? "注册" : "找回密码");

		left_button = (ImageButton) findViewById(R.id.left_button);
		// The button is made visible explicitly because both layouts contain this top bar.
		left_button.setVisibility(View.VISIBLE);
		left_button.setBackgroundResource(R.drawable.back_whitebg_selector);
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void onInitControl() {
		((TextView) findViewById(R.id.mTvInfo)).setText("验证码已发送至手机：" + mPhone);
		mEtAuthCode = (EditText) findViewById(R.id.mEtAuthCode);
		// All the buttons share one listener, which switches on the view id.
		findViewById(R.id.mBtnGetCode).setOnClickListener(onClick);
		findViewById(R.id.mBtnSubmitCode).setOnClickListener(onClick);
	}

	/**
	 * 验证码通过后：同一页面换成设置密码
	 */
	private void onShowSetPwd() {
		// setContentView replaces every view; mEtAuthCode stays referenced but is no longer shown.
		setContentView(R.layout.activity_regeister_setpwd);
		onInitTopBar();
		mEtUserName = (EditText) findViewById(R.id.mEtUserName);
		mEtUserPwd1 = (EditText) findViewById(R.id.mEtUserPwd1);
		mEtUserPwd2 = (EditText) findViewById(R.id.mEtUserPwd2);
		findViewById(R.id.mBtnComplete).setOnClickListener(onClick);
		// When resetting, the name field is hidden but still read; its empty text is not checked.
		if (!mIsRegeister) {
			mEtUserName.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBtnGetCode:
				onSendCode();
				break;
			case R.id.mBtnSubmitCode:
				String code = mEtAuthCode.getText().toString();
				// An empty code is not sent; the field shows an error instead.
				if (code.length() > 0) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("phone", mPhone));
					params.add(new BasicNameValuePair("code", code));
					onTask(Constants.CheckCode, params, STEP_CHECK);
				} else {
					mEtAuthCode.setError(Html.fromHtml("<font color=#ff0000>请输入验证码</font>"));
				}
				break;
			case R.id.mBtnComplete:
				onComplete();
				break;
			}
		}
	};

	/**
	 * 发送验证码
	 */
	private void onSendCode() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", mPhone));
		onTask(Constants.SendCode, params, STEP_SEND);
	}

	/**
	 * 注册或重置密码: the name is needed only when registering, the two passwords must match.
	 */
	private void onComplete() {
		String name = mEtUserName.getText().toString();
		String pwd1 = mEtUserPwd1.getText().toString();
		String pwd2 = mEtUserPwd2.getText().toString();
		// The checks run in order (name, password, match), and the first failure takes the focus.
		if (mIsRegeister && name.length() <= 0) {
			mEtUserName.requestFocus();
			mEtUserName.setError(Html.fromHtml("<font color=#ff0000>请输入用户名</font>"));
		} else if (pwd1.length() <= 0) {
			mEtUserPwd1.requestFocus();
			mEtUserPwd1.setError(Html.fromHtml("<font color=#ff0000>请输入密码！</font>"));
		} else if (!pwd1.equals(pwd2)) {
			mEtUserPwd2.requestFocus();
			mEtUserPwd2.setError(Html.fromHtml("<font color=#ff0000>两次输入的密码不一致</font>"));
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phone", mPhone));
			// mCode is the code that the server accepted in the check step.
			params.add(new BasicNameValuePair("code", mCode));
			if (mIsRegeister) {
				params.add(new BasicNameValuePair("userName", name));
			}
			params.add(new BasicNameValuePair("pwd", pwd1));
			onTask(mIsRegeister ? Constants.Register : Constants.ResetPwd, params, STEP_COMPLETE);
		}
	}

	private void onTask(String path, List<NameValuePair> params, int step) {
		// A press while a request is running is dropped, not queued.
		if (mAsyncTask != null) {
			return;
		}
		mTaskStep = step;
		mAsyncTask = new HttpAsyncTask(this, Constants.netAddr + path, params, new CallbackUrl(), true);
		mAsyncTask.onSetBackData(true);
		mAsyncTask.execute("");
	}

	private class CallbackUrl implements HttpAsyncTask.HttpCallBack {
		@Override
		public void setResult(String result) {
			// Clearing the task lets the next step start its own request.
			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}

			if (result.equals("errorNet") || result.contentEquals("errorData")) {
				Toast.makeText(RegeisterAuthCodeActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject ret = new JSONObject(result);
				// A "State" of "1" means success; otherwise the server's Descriptor is shown.
				if (!"1".equals(ret.getString("State"))) {
					String descriptor = ret.optString("Descriptor");
					// Example: a failed check with no Descriptor shows "验证码错误" instead of an empty
					// toast.
					if (mTaskStep == STEP_CHECK && descriptor.length() <= 0) {
						descriptor = "验证码错误";
					}
					Toast.makeText(RegeisterAuthCodeActivity.this, descriptor, Toast.LENGTH_SHORT).show();
				} else if (mTaskStep == STEP_SEND) {
					Toast.makeText(RegeisterAuthCodeActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
				} else if (mTaskStep == STEP_CHECK) {
					// The code is read before onShowSetPwd replaces the layout that holds the
					// field.
					mCode = mEtAuthCode.getText().toString();
					onShowSetPwd();
				} else if (mTaskStep == STEP_COMPLETE) {
					Toast.makeText(RegeisterAuthCodeActivity.this, mIsRegeister ? "注册成功，请登录" : "密码已重置，请登录", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(RegeisterAuthCodeActivity.this, LoginActivity.class));
					// The screen finishes so that Back from login does not return to the code
					// screen.
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
