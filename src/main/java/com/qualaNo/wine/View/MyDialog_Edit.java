/*
 * A themed dialog that shows a title text and an input field with a hint, and hands the result to
 * a callback. The views are found and wired in onCreate. Each of the two buttons reports once and
 * then dismisses the dialog.
 */
package com.qualaNo.wine.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualaNo.wine.R;

/**
 * Asks for one line of text under a title and reports what was typed, or "cancel".
 */
public class MyDialog_Edit extends Dialog implements
		android.view.View.OnClickListener {
	private TextView mTvContext;
	private EditText mEtContext;
	private Button mButton1, mButton2;
	/**
	 * The callback is called exactly once per button press, just before dismiss.
	 */
	private DialogEditCallBack callback = null;
	private String mContent = null;
	private String mHint = null;

	public interface DialogEditCallBack {
		void setResult(String value);
	}

	public MyDialog_Edit(Context context, String msg, String hint,
			DialogEditCallBack cb) {
		super(context, R.style.MyDialog);
		this.mContent = msg;
		this.mHint = hint;
		this.callback = cb;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.mydialog_edit);

		onInitButton();
	}

	private void onInitButton() {
		mTvContext = (TextView) this.findViewById(R.id.mTvContext);
		// A null or empty message leaves the title text that the layout already holds.
		if (this.mContent != null && !this.mContent.isEmpty()) {
			mTvContext.setText(this.mContent);
		}

		mButton1 = (Button) this.findViewById(R.id.mButton1);
		mButton2 = (Button) this.findViewById(R.id.mButton2);
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);

		mEtContext = (EditText) this.findViewById(R.id.mEtContext);
		// The hint is set even when it is null.
		mEtContext.setHint(this.mHint);
	}

	@Override
	public void onClick(View v) {
		if (v == this.mButton1) {
			// The OK button reports the raw typed text, which may be empty.
			callback.setResult(mEtContext.getText().toString());
			this.dismiss();
		} else if (v == this.mButton2) {
			// The cancel button reports the fixed string "cancel".
			callback.setResult("cancel");
			this.dismiss();
		}
	}
}
