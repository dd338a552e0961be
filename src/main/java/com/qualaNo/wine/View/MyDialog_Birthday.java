/*
 * Shows a date picker set to the current date and hands the chosen date, or "cancel", to the
 * callback given to the constructor. onCreate sets the layout and only then calls onInitButton, so
 * the views are looked up after they exist. OK formats the picker's date as year-month-day and
 * Cancel sends "cancel"; both then dismiss the dialog.
 */
package com.qualaNo.wine.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.qualaNo.wine.R;

import java.util.Calendar;

public class MyDialog_Birthday extends Dialog implements
		android.view.View.OnClickListener {
	private TextView mTvContext;
	private DatePicker mDatePicker;
	private Button mButton1, mButton2;
	private DialogBirthdayCallBack callback = null;
	private String mContent = null;

	public interface DialogBirthdayCallBack {
		void setResult(String value);
	}

	/**
	 * A null or empty msg keeps the layout's own text for mTvContext. The callback is called by
	 * both buttons without a null check, so a null cb throws on the first click.
	 */
	public MyDialog_Birthday(Context context, String msg,
			DialogBirthdayCallBack cb) {
		super(context, R.style.MyDialog);
		this.mContent = msg;
		this.callback = cb;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.mydialog_birthday);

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

		this.mDatePicker = (DatePicker) this.findViewById(R.id.mDatePicker);
		// Seeds the picker with today's date in the default time zone. No change listener is
		// passed, because the values are read only when OK is clicked.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		this.mDatePicker.init(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH),
				null);
	}

	@Override
	public void onClick(View v) {
		if (v == this.mButton1) {
			// DatePicker months are zero-based, hence the +1, so month index 0 prints as "01".
			// %02d pads month and day to two digits, while the year is printed unpadded.
			callback.setResult(String.format("%d-%02d-%02d",
					this.mDatePicker.getYear(),
					this.mDatePicker.getMonth() + 1,
					this.mDatePicker.getDayOfMonth()));
			this.dismiss();
		} else if (v == this.mButton2) {
			callback.setResult("cancel");
			this.dismiss();
		} 
		
	}
}
