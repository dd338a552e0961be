/*
 * Shows the order-success screen: it reads the order id and a float amount from the launching
 * intent, asks the server for that order's QR code and shows the returned image in twoCode. A
 * progress dialog is shown once the request starts and is closed at the end of the callback on
 * every path. The amount is passed to ModifyUserJiuQian only after a usable QR path arrives and
 * only when it is above zero. Each bottom text button stores a menu index on WineApplication and
 * then closes all sub-activities registered with SysApplication; the back button closes them
 * without setting an index.
 */
package com.qualaNo.wine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.View.MyDialog_Progress;
import com.qualaNo.wine.controller.GetJsonData;
import com.qualaNo.wine.controller.ModifyUserJiuQian;
import com.qualaNo.wine.controller.SysApplication;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.HttpAsyncTask;
import com.qualaNo.wine.util.ToolImage;
import com.qualaNo.wine.util.WineApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CartOrderConfirmSuccessActivity extends BaseActivity {

	private ImageButton left_button;
	private TextView title_text;
	private TextView mTvFunc1, mTvFunc2, mTvFunc4;

	private ImageView twoCode;
	private String   mOrderId;
	
	/**
	 * Read from the "JiuQian" extra, defaulting to 0.0f when it is absent, in which case the
	 * callback skips ModifyUserJiuQian.
	 */
	private float mUseJiuQian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_confirm_order_success);
		// Registration lets the exitSubAll calls in the click handlers finish this screen together
		// with the other registered sub-activities.
		SysApplication.getInstance().addSubActivity(this);
		mOrderId = getIntent().getStringExtra("OrderId");
		mUseJiuQian = getIntent().getFloatExtra("JiuQian", 0.0f);
		onInitTopBar();
		onInitControl();
		// Must run after onInitControl, because the callback writes the QR image into twoCode.
		onGetQRCode(mOrderId);
	}

	private void onInitTopBar() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("确认订单");

		left_button = (ImageButton) findViewById(R.id.left_button);
		left_button.setOnClickListener(mOnClickListener);
		left_button.setBackgroundResource(R.drawable.back_greenbg_selector);

		RelativeLayout topBarBg = (RelativeLayout) findViewById(R.id.mTopLayout);
		topBarBg.setBackgroundColor(getResources().getColor(R.color.home_top));

	}

	private void onInitControl() {
		twoCode = (ImageView) findViewById(R.id.twoCode);
		mTvFunc1 = (TextView) findViewById(R.id.mTvFunc1);
		mTvFunc2 = (TextView) findViewById(R.id.mTvFunc2);
		mTvFunc4 = (TextView) findViewById(R.id.mTvFunc4);

		mTvFunc1.setOnClickListener(mOnClickListener);
		mTvFunc2.setOnClickListener(mOnClickListener);
		mTvFunc4.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Buttons map to menu indices in reverse: mTvFunc1 sets 2, mTvFunc2 sets 1, and
			// mTvFunc4 sets 0.
			case R.id.mTvFunc1:
				onGoMenuBottom(2);
				break;
			case R.id.mTvFunc2:
				onGoMenuBottom(1);
				break;
			case R.id.mTvFunc4:
				onGoMenuBottom(0);
				break;
			case R.id.left_button:
				SysApplication.getInstance().exitSubAll();
				break;
			}
		}
	};

	private void onGoMenuBottom(int type) {
		WineApplication.getInstance().onSetMenuType(type);
		SysApplication.getInstance().exitSubAll();
	}
	
	private void onGetQRCode(String orderId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("OrderId", orderId));
		String url = Constants.netAddr + Constants.GetQRCode;
		HttpAsyncTask.HttpCallBack callback = new CallbackUrl();
		// Kept in the inherited mAsyncTask field so the callback can cancel it and drop the
		// reference.
		mAsyncTask = new HttpAsyncTask(this, url, params, callback, false);
		mAsyncTask.execute("");
		MyDialog_Progress.getInstance().showProgress(this);
	}
	
	private class CallbackUrl implements HttpAsyncTask.HttpCallBack {

		@Override
		public void setResult(String result) {
			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}

			// "errorNet" and "errorData" are sentinel results; either one shows a toast and leaves
			// the default image in place.
			if (result.equals("errorNet") || result.contentEquals("errorData")) {
				Toast.makeText(CartOrderConfirmSuccessActivity.this, "读取二维码失败！", Toast.LENGTH_SHORT).show();
			} else {
				String qrcodeUrl = GetJsonData.getInstance().getQRCode(result);
				// Rejects a missing path, the literal text "null" and an empty string, so a blank
				// result neither loads an image nor changes the amount.
				if (qrcodeUrl != null && !qrcodeUrl.equals("null") && !qrcodeUrl.isEmpty()) {
					// A path such as "qr/1.png" becomes netAddr + "/qr/1.png"; order_erweima fills
					// all three placeholder slots.
					String imageUrl = Constants.netAddr + "/" + qrcodeUrl;
					WineApplication.imageLoader.displayImage(imageUrl, twoCode, ToolImage.getFadeOptions(R.drawable.order_erweima,
							R.drawable.order_erweima, R.drawable.order_erweima));
					if (mUseJiuQian > 0.0f) {
						ModifyUserJiuQian.getInstance().onModifyUserJiuQian(CartOrderConfirmSuccessActivity.this, mUseJiuQian);
					}
				}
			}
			// Runs on both the error and the success branch, so the dialog from onGetQRCode is
			// always dismissed.
			MyDialog_Progress.getInstance().dismissProgress();
		}
	}

}
