/*
 * A themed dialog that shows a message parsed as HTML with one or two buttons. The constructor
 * stores the texts, and onCreate applies them to the layout. A press on either button sends that
 * button's fixed name to the callback and then dismisses the dialog.
 */
package com.qualaNo.wine.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualaNo.wine.R;

/**
 * Shows a message (HTML) with one or two buttons and reports the button pressed: "mButton1" or
 * "mButton2". A null or "null" second button text hides that button.
 */
public class MyDialog_Text extends Dialog implements
		android.view.View.OnClickListener {
	private TextView mTvContext;
	private Button mButton1, mButton2;
	private DialogTextCallBack callback = null;
	private String mContent = null;
	private String mText1, mText2;

	public interface DialogTextCallBack {
		void setResult(String result);
	}

	public MyDialog_Text(Context context, String msg, String button1,
			String button2, DialogTextCallBack cb) {
		super(context, R.style.MyDialog);
		this.mContent = msg;
		this.mText1 = button1;
		this.mText2 = button2;
		this.callback = cb;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.mydialog_text);

		onInitButton();
	}

	private void onInitButton() {
		mTvContext = (TextView) this.findViewById(R.id.mTvContext);
		if (this.mContent != null && !this.mContent.isEmpty()) {
			// Html.fromHtml lets the message carry markup such as font colours or line breaks; a
			// null or empty message keeps the layout's text.
			mTvContext.setText(Html.fromHtml(this.mContent));
		}

		mButton1 = (Button) this.findViewById(R.id.mButton1);
		mButton2 = (Button) this.findViewById(R.id.mButton2);
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
		// A null first label keeps the label from the layout.
		if (mText1 != null) {
			mButton1.setText(mText1);
		}
		// The literal text "null" hides the second button as well, which covers a label that was
		// built from a null value with string concatenation.
		if (mText2 == null || mText2.equals("null")) {
			mButton2.setVisibility(View.GONE);
		} else {
			mButton2.setText(mText2);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == this.mButton1) {
			// The result names the button, not its label, so callers compare against "mButton1" or
			// "mButton2".
			callback.setResult("mButton1");
			this.dismiss();
		} else if (v == this.mButton2) {
			callback.setResult("mButton2");
			this.dismiss();
		}
	}
}
