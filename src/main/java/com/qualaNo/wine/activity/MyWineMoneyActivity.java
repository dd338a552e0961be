/*
 * Shows a wine money list filled with data built in place rather than fetched from a request.
 * onCreate sets up the coloured top bar, then onInitListView creates the rows and attaches an
 * OrderWineAdapter1 to the list view.
 */
package com.qualaNo.wine.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualaNo.wine.R;
import com.qualaNo.wine.adapter.OrderWineAdapter1;
import com.qualaNo.wine.bean.OrderInfo;
import com.qualaNo.wine.bean.WineInfo;

import java.util.ArrayList;

public class MyWineMoneyActivity extends BaseActivity {

	private TextView title_text;
	private ImageButton left_button;
	private RelativeLayout topBarBg;

	private ListView mListView;
	private OrderWineAdapter1 mAdapter;
	private ArrayList<OrderInfo> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wine_money);

		onInitTopBar();

		onInitListView();
	}

	private void onInitTopBar() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("我的酒钱箱");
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
			// Only the back button is wired to this listener; any other id falls to default and
			// does nothing.
			switch (v.getId()) {
			case R.id.left_button:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void onInitListView() {
		// The list holds the same OrderInfo object twice, so both rows show the same values (order
		// "1000", money "512", two empty WineInfo entries), and a change to one is a change to
		// both.
		mData = new ArrayList<OrderInfo>();
		OrderInfo order = new OrderInfo();
		order.setOrder("1000");
		order.setStatus("已提取");
		order.setMoney("512");
		order.setNumber("2");
		ArrayList<WineInfo> mlist = new ArrayList<WineInfo>();
		mlist.add(new WineInfo());
		mlist.add(new WineInfo());
		order.setmWineList(mlist);
		mData.add(order);
		mData.add(order);

		mListView = (ListView) findViewById(R.id.mListView);
		// Passes 3 as the adapter's third argument, next to the two-entry list built above.
		mAdapter = new OrderWineAdapter1(this, mData, 3);
		mListView.setAdapter(mAdapter);
	}
}
