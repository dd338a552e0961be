/*
 * Lets the user pick one of two sex options and returns the choice, or "cancel", through the
 * callback. The radio group listener stores the picked value in mSex and swaps the text colours so
 * that the picked button is dark grey and the other is light grey. OK sends whatever mSex holds
 * and Cancel sends "cancel", and both then dismiss. The views and the listener are set up in
 * onInitButton, after onCreate sets the layout.
 */
package com.qualaNo.wine.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualaNo.wine.R;

public class MyDialog_Sex extends Dialog implements
		android.view.View.OnClickListener {
	private TextView mTvContext;
	private RadioGroup mRadioGroup;
	private RadioButton mRbSex1, mRbSex2;
	private Button mButton1, mButton2;
	private DialogSexCallBack callback = null;
	private String mContent = null;
	/**
	 * Until a choice is made, OK returns this empty value, which the caller ignores.
	 */
	private String mSex = "";

	public interface DialogSexCallBack {
		void setResult(String value);
	}

	/**
	 * A null or empty msg keeps the layout's own title. The callback is not null-checked.
	 */
	public MyDialog_Sex(Context context, String msg,
			DialogSexCallBack cb) {
		super(context, R.style.MyDialog);
		this.mContent = msg;
		this.callback = cb;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.mydialog_sex);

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

		mRbSex1 = (RadioButton) this.findViewById(R.id.mRbSex1);
		mRbSex2 = (RadioButton) this.findViewById(R.id.mRbSex2);
		mRadioGroup=(RadioGroup)this.findViewById(R.id.mRadioGroup);
		// The listener fires only when the selection changes. An already-checked button therefore
		// leaves mSex at its initial value until it is changed.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than mRbSex1 selects "女". That includes -1, which the group reports
				// when it is cleared.
				if(checkedId==R.id.mRbSex1) {
					mSex = "男";
					mRbSex1.setTextColor(0xff333333);
					mRbSex2.setTextColor(0xffcccccc);
				}else {
					mSex = "女";
					mRbSex2.setTextColor(0xff333333);
					mRbSex1.setTextColor(0xffcccccc);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == this.mButton1) {
			// mSex holds the last choice made, or the initial value if none was made.
			callback.setResult(mSex);
			this.dismiss();
		} else if (v == this.mButton2) {
			// Cancel reports "cancel" whether or not a choice was made.
			callback.setResult("cancel");
			this.dismiss();
		} 
	}
}
