/*
 * Screen that takes a phone number either for signing up or for password recovery, chosen by the
 * "isRegeister" intent extra. The get-code button validates the number and then posts it to the
 * account-verification endpoint through HttpAsyncTask, keeping the task in the inherited
 * mAsyncTask field. CallbackUrl reads VerifyState from the response and either shows a toast or
 * opens RegeisterAuthCodeActivity. In sign-up mode the agreement flag must be set before any
 * request is sent.
 */
package com.qualaNo.wine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.HttpAsyncTask;
import com.qualaNo.wine.util.MethodPhone;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegeisterAccountActivity extends BaseActivity {
	private TextView title;
	private ImageButton left_button;
	
	private EditText mEtPhone;
	private Button mBtnGetCode;
	private CheckBox mCbAgree;
	
	/**
	 * Agreement state kept separately from the checkbox. It starts true, and the click handler
	 * keeps the two in step.
	 */
	private Boolean mCbFlag = true;
	
	private Boolean mIsRegeister = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regeister_account);
		
		// Defaults to sign-up mode when the extra is absent.
		mIsRegeister = getIntent().getBooleanExtra("isRegeister", true);
		onInitTopBar();
		onInitControl();
	}

	/** 
	 * 初始化TitleBar
	 */
	private void onInitTopBar() {
		title = (TextView) findViewById(R.id.title_text);
		if (mIsRegeister) {
			title.setText("注册");
		} else if(!mIsRegeister) {
			title.setText("找回密码");
		}
		
		left_button = (ImageButton) findViewById(R.id.left_button);
		left_button.setVisibility(View.VISIBLE);
		left_button.setBackgroundResource(R.drawable.back_whitebg_selector);
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 初始化控件
	 */
	private void onInitControl() {
		mEtPhone = (EditText) findViewById(R.id.mEtPhone);
		mBtnGetCode = (Button) findViewById(R.id.mBtnGetCode);
		mCbAgree = (CheckBox)findViewById(R.id.mCbAgree);
		mCbAgree.setChecked(mCbFlag);
		
		
		mBtnGetCode.setOnClickListener(onClick);
		mCbAgree.setOnClickListener(onClick);
		
		// Recovery mode hides the checkbox, and its click branch never reads mCbFlag.
		if (!mIsRegeister) {
			mCbAgree.setVisibility(View.GONE);
			mEtPhone.setHint("请输入您注册的手机号");
		}
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBtnGetCode:
				String phoneString = mEtPhone.getText().toString();
				if (mIsRegeister) {
					// Sign-up mode gives empty input its own error. Recovery mode skips this
					// check, so empty input gets the format error instead.
					if (phoneString != null && phoneString.length() > 0) {
						if(MethodPhone.isMobileNum(phoneString)){
							if (mCbFlag) {
								onCheckMobile(phoneString);
							} else {
								Toast.makeText(RegeisterAccountActivity.this, "请选择\"我已阅读并同意\"", Toast.LENGTH_SHORT).show();	
							}
						} else {
							mEtPhone.setError(Html.fromHtml("<font color=#ff0000>手机号格式不正确</font>"));
						}
					} else {
						mEtPhone.setError(Html.fromHtml("<font color=#ff0000>请输入手机号</font>"));
					}
				} else if(!mIsRegeister) {
					if(MethodPhone.isMobileNum(phoneString)){
						onCheckMobile(phoneString);
					} else {
						mEtPhone.setError(Html.fromHtml("<font color=#ff0000>手机号格式不正确</font>"));
					}
				}
				break;
			case R.id.mCbAgree:
				// Flips the flag and forces the box to match it, so true becomes false and the box
				// is shown unchecked.
				mCbFlag = mCbFlag ? false : true;
				mCbAgree.setChecked(mCbFlag);
				break;
			}
		}
	};
	
	private class CallbackUrl implements HttpAsyncTask.HttpCallBack{
		@Override
		public void setResult(String result){
			// Cancels and drops the stored task so that a later onCheckMobile call starts with a
			// fresh one.
			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			
			// These two result strings mark a failed request and are ignored without any message.
			if (result.equals("errorNet") || result.contentEquals("errorData")) {
				// network or data error: nothing is shown
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray data = jsonObject.getJSONArray("Data");
					// opt returns null for an empty Data array, so the getString below throws and
					// ends in the catch block.
					JSONObject subObject = (JSONObject) data.opt(0);
					
					// Per the branch comments, "0" means the number is not registered. Any other
					// value counts as registered.
					String verifyState = subObject.getString("VerifyState");
					if (mIsRegeister) {
						// 注册
						if (verifyState.equals("0")) {
							// 没注册--进入验证码页面，提交
							onEnterAuthCode(null);
						} else {
							// 注册过--提示
							Toast.makeText(RegeisterAccountActivity.this, "该手机号已被注册", Toast.LENGTH_SHORT).show();
						}
					} else if(!mIsRegeister) {
						// 重置密码
						if (verifyState.equals("0")) {
							// 没注册--提示
							Toast.makeText(RegeisterAccountActivity.this, "该手机号尚未注册过", Toast.LENGTH_SHORT).show();
						} else {
							// 注册过--进入到验证码页面，提交
							String userId = subObject.getString("id");
							onEnterAuthCode(userId);
						}
					}
				} catch (Exception e) {
					// Any parse or missing-key failure is only logged, and the user sees nothing.
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 判断手机号是否注册
	 */
	private void onCheckMobile(String phoneStr) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The account value is read again from the field, not taken from phoneStr.
		params.add(new BasicNameValuePair("account", mEtPhone.getText().toString()));
		String url = Constants.netAddr + Constants.VerifyAccount;
		CallbackUrl callbackUrl = new CallbackUrl();
		mAsyncTask = new HttpAsyncTask(this, url, params, callbackUrl, true);
		mAsyncTask.onSetBackData(true);
		mAsyncTask.execute("");
	}
	

	/**
	 * 进入到验证码页面
	 */
	private void onEnterAuthCode(String userIdStr) {
		Intent intent = new Intent(RegeisterAccountActivity.this, RegeisterAuthCodeActivity.class);
		intent.putExtra("regeisterPhone", mEtPhone.getText().toString());
		intent.putExtra("isRegeister", mIsRegeister);
		// Null in sign-up mode, and the server's id in recovery mode.
		intent.putExtra("sendUserId", userIdStr);
		startActivity(intent);
		// Closes this screen so that Back from the code page skips it.
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
