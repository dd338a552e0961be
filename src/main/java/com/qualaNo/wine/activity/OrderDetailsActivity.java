/*
 * Displays one order passed in through the "OrderDetail" intent extra. onCreate reads the
 * OrderInfo before any view setup, and onSetControl fills labelled text lines, a wine list and a
 * status label from it, so the extra has to be present when the activity starts. For status "1" it
 * also reveals a pickup control that returns to MainActivity.
 */
package com.qualaNo.wine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualaNo.wine.R;
import com.qualaNo.wine.adapter.OrderWineAdapter2;
import com.qualaNo.wine.bean.OrderInfo;
import com.qualaNo.wine.util.WineApplication;

public class OrderDetailsActivity extends BaseActivity {

	private TextView title_text;
	private ImageButton left_button;

	private TextView mOrderInfo1, mOrderInfo2, mOrderInfo3;
	private TextView mOrderInfo6, mOrderInfo7, mOrderType;
	private TextView mTvPickup;
	private RelativeLayout mBmpLayout;
	private RelativeLayout topBarBg;

	private ListView mListView;
	private OrderInfo mOrderDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		
		// Read before onSetControl, which dereferences mOrderDetail without a null check.
		mOrderDetail = (OrderInfo) getIntent().getSerializableExtra("OrderDetail");
		onInitTopBar();
		onSetControl();
	}

	private void onInitTopBar() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("订单详情");
		title_text.setTextColor(getResources().getColor(R.color.text_white));

		left_button = (ImageButton) findViewById(R.id.left_button);
		left_button.setOnClickListener(mOnClickListener);
		left_button.setBackgroundResource(R.drawable.back_whitebg_selector);

		topBarBg = (RelativeLayout) findViewById(R.id.mTopLayout);
		topBarBg.setBackgroundColor(getResources().getColor(R.color.home_top));
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void onSetControl() {
		mOrderInfo1 = (TextView) findViewById(R.id.mOrderInfo1);
		mOrderInfo2 = (TextView) findViewById(R.id.mOrderInfo2);
		mOrderInfo3 = (TextView) findViewById(R.id.mOrderInfo3);
		mOrderInfo6 = (TextView) findViewById(R.id.mOrderInfo6);
		mOrderInfo7 = (TextView) findViewById(R.id.mOrderInfo7);
		mOrderType = (TextView) findViewById(R.id.mOrderType);
		mTvPickup = (TextView) findViewById(R.id.mTvPickup);
		mBmpLayout = (RelativeLayout) findViewById(R.id.mBmpLayout);

		String mTime = mOrderDetail.getTakeTime();
		String mAddr = mOrderDetail.getTakeAddress();
		// Only pickup time and address are normalised: a null or the literal text "null" becomes
		// empty, so the line shows just its label. Order number, buy time and money are joined as
		// returned, so a null among them would print as "null".
		if (mTime == null || mTime.equals("null"))
			mTime = "";
		if (mAddr == null || mAddr.equals("null"))
			mAddr = "";

		// Each line is a label followed by the value inside a font tag, which Html.fromHtml below
		// renders as a grey span; an order number of 1000 shows the label and then "1000" in
		// #cccccc.
		String mOrder = "订单编号：" + "<font color=#cccccc>" + mOrderDetail.getOrder() + "</font>";
		String mBuyTime = "成交时间：" + "<font color=#cccccc>" + mOrderDetail.getBuyTime() + "</font>";
		String mMoney = "成交金额：" + "<font color=#cccccc>" + mOrderDetail.getMoney() + "</font>";
		String mTaketime = "提取时间：" + "<font color=#cccccc>" + mTime + "</font>";
		String mTakeaddr = "提取地点：" + "<font color=#cccccc>" + mAddr + "</font>";

		mOrderInfo1.setText(Html.fromHtml(mOrder));
		mOrderInfo2.setText(Html.fromHtml(mBuyTime));
		mOrderInfo3.setText(Html.fromHtml(mMoney));
		mOrderInfo6.setText(Html.fromHtml(mTaketime));
		mOrderInfo7.setText(Html.fromHtml(mTakeaddr));

		mListView = (ListView) findViewById(R.id.mListView);
		// Passes 1 as the adapter's third argument, with the order's own wine list as the rows.
		mListView.setAdapter(new OrderWineAdapter2(this, mOrderDetail.getmWineList(), 1));

		// Maps the status code to a label: "1" 未提取, "8" 已提取, "5" 未付款, "4" 已失效. Any other code
		// leaves mOrderType with its layout text. Only "1" makes the pickup text and the image
		// layout visible; the other branches leave their visibility as the layout sets it.
		String Status = mOrderDetail.getStatus();
		if (Status.equals("1")) {
			mOrderType.setText("未提取");
			mTvPickup.setVisibility(View.VISIBLE);
			mBmpLayout.setVisibility(View.VISIBLE);
		} else if (Status.equals("8")) {
			mOrderType.setText("已提取");
		} else if (Status.equals("5")) {
			mOrderType.setText("未付款");
		} else if (Status.equals("4")) {
			mOrderType.setText("已失效");
		}

		// The listener is attached for every status, but only status "1" makes mTvPickup visible.
		// A click sets menu type 2 on the application instance, starts MainActivity, then finishes
		// this screen so that Back does not return here.
		mTvPickup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WineApplication.getInstance().onSetMenuType(2);
				Intent intent = new Intent(OrderDetailsActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
