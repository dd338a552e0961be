/*
 * Collects an account name and password, requires both to be non-empty, then posts them as form
 * pairs to the login endpoint through HttpAsyncTask while a shared progress dialog is shown. The
 * inner CallbackUrl receives the raw response string. It cancels and clears the task, hides the
 * dialog, and then either stores the user and registers the device, or shows the server's
 * Descriptor text. The register and find-password links both open RegeisterAccountActivity, are
 * told apart by a boolean extra, and close this screen.
 */
package com.qualaNo.wine.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.View.MyDialog_Progress;
import com.qualaNo.wine.controller.AddDeviceForMessage;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.HttpAsyncTask;
import com.qualaNo.wine.util.UtilData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private EditText mEtLoginName = null;
	private EditText mEtLoginPwd = null;
	private Button mBtnEnter = null;
	private TextView mTvRegister = null;
	private TextView mTvFindPwd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		onInitControl();
		
		onSetControl();
	}
	
	private void onInitControl() {
		mEtLoginName = (EditText) findViewById(R.id.mEtLoginName);
		mEtLoginPwd = (EditText) findViewById(R.id.mEtLoginPwd);
		mBtnEnter = (Button) findViewById(R.id.mBtnEnter);
		mTvRegister = (TextView) findViewById(R.id.mTvRegister);
		mTvFindPwd = (TextView) findViewById(R.id.mTvFindPwd);
	}

	/**
	 * The register link passes true and the find-password link passes false, sent as the
	 * "isRegeister" extra; finish() then removes the login screen.
	 */
	private void onEnterRegeister(Boolean isRegeister) {
		Intent intent = new Intent(LoginActivity.this, RegeisterAccountActivity.class);
		intent.putExtra("isRegeister", isRegeister);
		startActivity(intent);
		finish();
	}
	
	private void onSetControl() {
		mBtnEnter.setOnClickListener(mOnClick);
		mTvRegister.setOnClickListener(mOnClick);
		mTvFindPwd.setOnClickListener(mOnClick);
		
		// setFlags replaces the paint's flags with just the underline flag, which draws these two
		// links underlined.
		mTvRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTvFindPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	private View.OnClickListener mOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBtnEnter:
				onEnterFunc();
				break;
			case R.id.mTvRegister:
				onEnterRegeister(true);
				break;
			case R.id.mTvFindPwd:
				onEnterRegeister(false);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The name is checked before the password, so with both fields empty only the name field gets
	 * focus and the error.
	 */
	private void onEnterFunc() {
		String name = mEtLoginName.getText().toString();
		String pwd = mEtLoginPwd.getText().toString();
		
		if (name != null && !name.isEmpty()) {
			if (pwd != null && !pwd.isEmpty()) {
				onLogin();
			} else {
				mEtLoginPwd.requestFocus();
				mEtLoginPwd.setError(Html
						.fromHtml("<font color=#ff0000>请输入密码！</font>"));
			}
		} else {
			mEtLoginName.requestFocus();
			mEtLoginName.setError(Html
					.fromHtml("<font color=#ff0000>请输入账号！</font>"));
		}
		
	}

	/**
	 * The fields are read again here; mAsyncTask is inherited from BaseActivity and is cleared by
	 * the callback once a result arrives, and the dialog shown after execute is dismissed there
	 * too.
	 */
	private void onLogin() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", mEtLoginName.getText().toString()));
		params.add(new BasicNameValuePair("password", mEtLoginPwd.getText().toString()));
		
		String url = Constants.netAddr + Constants.Login;
		CallbackUrl callback = new CallbackUrl();
		mAsyncTask = new HttpAsyncTask(this, url, params, callback, true);
		mAsyncTask.execute("");

		MyDialog_Progress.getInstance().showProgress(this);
	}
	
	private class CallbackUrl implements HttpAsyncTask.HttpCallBack {

		@Override
		public void setResult(String result) {
			// Cancels and clears the finished task so that a later login attempt starts with a
			// fresh one.
			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			MyDialog_Progress.getInstance().dismissProgress();
			// Either marker string produces one generic failure toast; any other response is
			// parsed as JSON.
			if (result.equals("errorNet") || result.contentEquals("errorData")) {
				Toast.makeText(LoginActivity.this, "登录失败，请重新登录！", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject ret = new JSONObject(result);
					// A missing "State" or "Descriptor" key throws a JSONException, which the
					// catch below only logs, so no toast appears in that case.
					String State = ret.getString("State");
					// Success requires State to be exactly "1"; any other value shows the server's
					// Descriptor instead.
					if (State != null && !State.isEmpty() && State.equals("1")) {
						// The user's fields from the response are stored, the password as a hash.
						// The device is registered before the screen closes.
						UtilData.getInstance().onWriteUser(LoginActivity.this, result, mEtLoginPwd.getText().toString());
						
						AddDeviceForMessage.getInstance().onAddDevice(LoginActivity.this);
						
						LoginActivity.this.finish();
					} else {
						String Descriptor = ret.getString("Descriptor");
						Toast.makeText(LoginActivity.this, Descriptor, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

}
