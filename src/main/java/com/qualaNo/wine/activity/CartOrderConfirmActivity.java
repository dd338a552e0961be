/*
 * Shows the wines to order and their total, both taken from the intent, and the wine-money balance
 * read from the user preferences. Ticking the box recomputes how much of that balance is used and
 * what is left to pay. Confirm builds one MakeOrder per wine and posts them as JSON, together with
 * the account and the amount used. A returned OrderId opens the success screen and closes this
 * one.
 */
package com.qualaNo.wine.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qualaNo.wine.R;
import com.qualaNo.wine.View.MyDialog_Progress;
import com.qualaNo.wine.adapter.OrderWineAdapter2;
import com.qualaNo.wine.bean.MakeOrder;
import com.qualaNo.wine.bean.WineInfo;
import com.qualaNo.wine.controller.SysApplication;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.HttpAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 确认订单: the chosen wines ("wineList") and their total ("totalPrice"); the user's wine money
 * (酒钱) pays first when the box is ticked, the rest is left to pay. Confirm places the order.
 */
public class CartOrderConfirmActivity extends BaseActivity {

	private ImageButton left_button;
	private TextView title_text;

	private ListView mWineList;
	private TextView mTvMoney, mTotalJiuQian, mTvUsedMoney, mTvLeftMoney, mTvConfirm;
	private CheckBox mCbUserJiuQian;

	private ArrayList<WineInfo> mData;
	private float mTotalPrice = 0;
	private float mHaveJiuQian = 0; // 酒钱余额
	private float mUseJiuQian = 0; // 本单使用的酒钱

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_confirm_order);
		// The screen is also registered as a sub-activity, on top of the addActivity call in
		// BaseActivity.
		SysApplication.getInstance().addSubActivity(this);

		// The list arrives as a serialized ArrayList<WineInfo>, which is why WineInfo is
		// Serializable; it is null when the extra is missing.
		mData = (ArrayList<WineInfo>) getIntent().getSerializableExtra("wineList");
		mTotalPrice = getIntent().getFloatExtra("totalPrice", 0.0f);
		SharedPreferences sp = getSharedPreferences(Constants.mSpUser, Context.MODE_PRIVATE);
		try {
			// The balance is stored as text; a value that cannot be parsed counts as 0.
			mHaveJiuQian = Float.valueOf(sp.getString("JiuQian", "0"));
		} catch (NumberFormatException e) {
			mHaveJiuQian = 0;
		}

		onInitTopBar();
		onInitControl();
	}

	private void onInitTopBar() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("确认订单");

		left_button = (ImageButton) findViewById(R.id.left_button);
		left_button.setBackgroundResource(R.drawable.back_greenbg_selector);
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void onInitControl() {
		mWineList = (ListView) findViewById(R.id.mWineList);
		mTvMoney = (TextView) findViewById(R.id.mTvMoney);
		mTotalJiuQian = (TextView) findViewById(R.id.mTotalJiuQian);
		mCbUserJiuQian = (CheckBox) findViewById(R.id.mCbUserJiuQian);
		mTvUsedMoney = (TextView) findViewById(R.id.mTvUsedMoney);
		mTvLeftMoney = (TextView) findViewById(R.id.mTvLeftMoney);
		mTvConfirm = (TextView) findViewById(R.id.mTvConfirm);

		mWineList.setAdapter(new OrderWineAdapter2(this, mData, 1));
		mTvMoney.setText("商品总额：￥" + onFormat(mTotalPrice));
		mTotalJiuQian.setText("我的酒钱：" + onFormat(mHaveJiuQian));
		mCbUserJiuQian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onSetMoney();
			}
		});
		mTvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddOrder();
			}
		});
		// The first call fills both amount labels before the box is ever touched.
		onSetMoney();
	}

	/** 使用的酒钱 = min(余额, 总额) when the box is ticked, else 0. */
	private void onSetMoney() {
		// Example: with a balance of 50 and a total of 120, ticking gives 50 used and 70.00 left
		// to pay; with a balance of 200, it gives 120 used and 0.00 left.
		mUseJiuQian = mCbUserJiuQian.isChecked() ? Math.min(mHaveJiuQian, mTotalPrice) : 0;
		// A negative stored balance would otherwise raise the amount left to pay.
		if (mUseJiuQian < 0) {
			mUseJiuQian = 0;
		}
		mTvUsedMoney.setText("使用酒钱：-￥" + onFormat(mUseJiuQian));
		mTvLeftMoney.setText("还需支付：￥" + onFormat(mTotalPrice - mUseJiuQian));
	}

	private String onFormat(float money) {
		// Two decimals with rounding, for example 70 becomes "70.00"; the default locale decides
		// the decimal mark.
		return String.format("%.2f", money);
	}

	/** 下订单: the lines go to the server as MakeOrder objects in JSON. */
	private void onAddOrder() {
		// A second press while a request is running is ignored, and an empty or missing list sends
		// nothing.
		if (mAsyncTask != null || mData == null || mData.isEmpty()) {
			return;
		}
		List<MakeOrder> orderList = new ArrayList<MakeOrder>();
		for (WineInfo wine : mData) {
			MakeOrder order = new MakeOrder();
			order.setCommodityId(wine.getId());
			// Quantity is sent as text, for example 2 becomes "2".
			order.setQuantity(String.valueOf(wine.getNumber()));
			orderList.add(order);
		}
		SharedPreferences sp = getSharedPreferences(Constants.mSpUser, Context.MODE_PRIVATE);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", sp.getString("Account", Constants.mDefaultId)));
		params.add(new BasicNameValuePair("orderList", new Gson().toJson(orderList)));
		// String.valueOf on the float sends a value such as "50.0", and "0.0" when the box is not
		// ticked.
		params.add(new BasicNameValuePair("jiuQian", String.valueOf(mUseJiuQian)));

		String url = Constants.netAddr + Constants.AddOrder;
		mAsyncTask = new HttpAsyncTask(this, url, params, new CallbackUrl(), true);
		mAsyncTask.execute("");
		// The progress dialog is dismissed in the callback, whatever the result.
		MyDialog_Progress.getInstance().showProgress(this);
	}

	private class CallbackUrl implements HttpAsyncTask.HttpCallBack {

		@Override
		public void setResult(String result) {
			// Clearing the task allows confirm to be pressed again after a failure.
			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			MyDialog_Progress.getInstance().dismissProgress();

			String orderId = null;
			// "errorNet" and "errorData" are the failure markers; any other text must parse as
			// JSON whose "Data" array starts with an object that has an OrderId.
			if (!result.equals("errorNet") && !result.contentEquals("errorData")) {
				try {
					JSONObject data = new JSONObject(result).getJSONArray("Data").getJSONObject(0);
					orderId = data.getString("OrderId");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Any failure, whether a marker, bad JSON or a missing key, ends here with a retry
			// toast and leaves the screen open.
			if (orderId == null) {
				Toast.makeText(CartOrderConfirmActivity.this, "提交订单失败，请重试！", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(CartOrderConfirmActivity.this, CartOrderConfirmSuccessActivity.class);
			intent.putExtra("OrderId", orderId);
			// The amount used travels as a float extra named "JiuQian".
			intent.putExtra("JiuQian", mUseJiuQian);
			startActivity(intent);
			// The screen finishes so that Back does not return to an order that has already been
			// placed.
			finish();
		}
	}
}
