/*
 * Takes the old, new and confirmation passwords and returns the new one through the callback only
 * after onClickOK passes. When a check fails, OK leaves the dialog open with a toast. Cancel
 * always sends "cancel" and dismisses. The old entry is checked by passing Constants.mUserId and
 * the typed text to UtilData.onHashPwd and comparing the result with Constants.mUserPwd, so both
 * statics must hold the signed-in user's values before OK is pressed.
 */
package com.qualaNo.wine.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.UtilData;

public class MyDialog_ModifyPwd extends Dialog implements
		android.view.View.OnClickListener {
	private TextView mTvContext;
	private EditText mEtContext0, mEtContext1, mEtContext2;
	private Button mButton1, mButton2;
	private DialogModifyPwdCallBack callback = null;
	private String mContent = null;
	private Context mContext;

	public interface DialogModifyPwdCallBack {
		void setResult(String value);
	}

	/**
	 * A null or empty msg keeps the layout's own heading. The callback is not null-checked.
	 */
	public MyDialog_ModifyPwd(Context context, String msg,
			DialogModifyPwdCallBack cb) {
		super(context, R.style.MyDialog);
		this.mContext = context;
		this.mContent = msg;
		this.callback = cb;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.mydialog_pwd);

		onInitButton();
	}

	private void onInitButton() {
		mTvContext = (TextView) this.findViewById(R.id.mTvContext);
		if (this.mContent != null && !this.mContent.isEmpty()) {
			mTvContext.setText(this.mContent);
		}

		mButton1 = (Button) this.findViewById(R.id.mButton1);
		mButton2 = (Button) this.findViewById(R.id.mButton2);
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
		
		mEtContext0 = (EditText) this.findViewById(R.id.mEtContext0);
		mEtContext1 = (EditText) this.findViewById(R.id.mEtContext1);
		mEtContext2 = (EditText) this.findViewById(R.id.mEtContext2);
	}

	@Override
	public void onClick(View v) {
		if (v == this.mButton1) {
			if (onClickOK()) { //验证输入无误
				// The callback receives the new password as typed, not the result of onHashPwd.
				callback.setResult(mEtContext1.getText().toString());
				this.dismiss();
			} //end if
		} else if (v == this.mButton2) {
			callback.setResult("cancel");
			this.dismiss();
		} 
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, showing one toast. The old
	 * password's hash must match Constants.mUserPwd. The new one must be non-empty and 6-16 characters,
	 * and so must the confirmation. The two must match, and the new one must differ from the old.
	 */
	private Boolean onClickOK() {
		String text = "";
		
		//获取旧密码、新密码、确认密码
		String pwd0 = mEtContext0.getText().toString();
		String pwd1 = mEtContext1.getText().toString();
		String pwd2 = mEtContext2.getText().toString();
		// The old entry has no length check, so even an empty one is passed to onHashPwd and
		// compared.
		if (!UtilData.getInstance().onHashPwd(Constants.mUserId, pwd0)
				.contentEquals(Constants.mUserPwd)) { //旧密码不正确
			text = "旧密码错误";
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// Example: a new password "abc12" has 5 characters and fails here with the length toast,
		// before the confirmation is looked at.
		if (pwd1 != null && pwd1.length() > 0) { //输入了密码信息
			if (pwd1.length() < 6 || pwd1.length() > 16) {        //新密码不在6-16个字符之间
				text = "请输入6-16个字符";
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
				return false;
			} else {
				if (pwd2 != null && pwd2.length() > 0) { //确认密码不为空
					if (pwd2.length() < 6 || pwd2.length() > 16) { //确认密码不在6-16个字符之间
						text = "请输入6-16个字符";
						Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
						return false;
					} else { //新密码与确认密码都正常
						// Example: "abcdef" and "abcdeg" both pass the length checks and stop here
						// with the mismatch toast.
						if (!pwd1.contentEquals(pwd2)) { //两次密码不相同
							text = "两次密码不相同";
							Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
							return false;
						} else { //两次密码相同
							// This compares the typed texts, and it runs only after the old entry
							// has already been verified.
							if (pwd1.contentEquals(pwd0)) { //新密码与旧密码相同
								text = "新密码和旧密码相同";
								Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
								return false;
							} // end 3
						} //end 2
					} //end 1
				} else { //确认密码为空
					text = "确认密码不可为空";
					Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
					return false;
				} //end 1
			} //end 0
		} else { //新密码为空
			text = "新密码不可为空";
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			
			return false;
		} //end 0
		
		// Reached only when every check above passes.
		return true;
	} //end onClickOK(0)
}
