/*
 * Shows one store's name, address, phone and image, then lists that store's commodities from the
 * server. onCreate reads the store fields from intent extras, sets up the top bar and store
 * header, and calls onGetCommodity. onGetCommodity posts the paging values and store id through
 * HttpAsyncTask and shows a progress dialog. CallbackUrl receives the response string and parses
 * it with GetJsonData into mData. The list adapter is built only after that, so the list stays
 * empty until a non-empty page arrives.
 */
package com.qualaNo.wine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.View.MyDialog_Progress;
import com.qualaNo.wine.adapter.FragmentHomeAdapter;
import com.qualaNo.wine.bean.WineInfo;
import com.qualaNo.wine.controller.GetJsonData;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.HttpAsyncTask;
import com.qualaNo.wine.util.ToolImage;
import com.qualaNo.wine.util.WineApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StoreActivity extends BaseActivity {
	private String mStoreName, mStoreId, mAddress, mPhone, mCommercialImg;
	private TextView mTvStoreName, mTvStoreAddress, mTvStorePhone, title_text;
	private ImageView mImageView;
	private ImageButton left_button;
	private RelativeLayout topBarBg;
	private ListView mListView;
	private FragmentHomeAdapter mAdapter;
	private ArrayList<WineInfo> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_store);
		Intent in = getIntent();
		mStoreName = in.getStringExtra("StoreName");
		mStoreId = in.getStringExtra("StoreId");
		mAddress = in.getStringExtra("Address");
		mPhone = in.getStringExtra("Phone");
		mCommercialImg = in.getStringExtra("CommercialImg");
		onInitTopBar();
		onInitStoreInfo();
		// Requests page index 1 with Constants.onceCount as the page size; the index is sent under
		// the key count.
		onGetCommodity(Constants.onceCount, 1);
	}

	private void onInitTopBar() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("易提点详情");
		title_text.setTextColor(getResources().getColor(R.color.text_white));
		left_button = (ImageButton) findViewById(R.id.left_button);
		left_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		left_button.setBackgroundResource(R.drawable.back_whitebg_selector);
		topBarBg = (RelativeLayout) findViewById(R.id.mTopLayout);
		topBarBg.setBackgroundColor(getResources().getColor(R.color.home_top));
	}

	private void onInitStoreInfo() {
		mTvStoreName = (TextView) findViewById(R.id.mStoreName);
		mTvStoreAddress = (TextView) findViewById(R.id.mStoreAddress);
		mTvStorePhone = (TextView) findViewById(R.id.mStorePhone);
		mTvStoreName.setText(mStoreName);
		mTvStoreAddress.setText("地址：" + mAddress);
		mTvStorePhone.setText("电话：" + mPhone);

		mImageView = (ImageView) findViewById(R.id.mImageView);
		// The image path from the intent is relative and is joined to Constants.netAddr with a
		// slash before it is handed to the image loader.
		String url = Constants.netAddr + "/" + mCommercialImg;
		WineApplication.imageLoader.displayImage(url, mImageView,
				ToolImage.getFadeOptions(R.drawable.default_image,
						R.drawable.ic_launcher, R.drawable.ic_launcher));
	}

	/**
	 * This runs only from the callback after a non-empty parse. The adapter is built around the
	 * list already in mData and is created anew on each successful response.
	 */
	private void onInitListView() {
		mListView = (ListView) findViewById(R.id.mListView);
		mAdapter = new FragmentHomeAdapter(this, mData);
		mListView.setAdapter(mAdapter);
	}

	private void onGetCommodity(int pageSize, int pageIndex) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
		list.add(new BasicNameValuePair("count", String.valueOf(pageIndex)));
		list.add(new BasicNameValuePair("commercialid", mStoreId));

		String url = Constants.netAddr + Constants.GetCommoditybysh;
		CallbackUrl callback = new CallbackUrl();
		// mAsyncTask is not declared in this class, so it comes from BaseActivity; the callback
		// reads it to cancel and clear the task once a result arrives.
		mAsyncTask = new HttpAsyncTask(this, url, list, callback, true);
		mAsyncTask.execute("");
		// The progress dialog is shown after execute. It is dismissed at the end of setResult on
		// every outcome, so each path through the callback closes it.
		MyDialog_Progress.getInstance().showProgress(StoreActivity.this);
	}

	private class CallbackUrl implements HttpAsyncTask.HttpCallBack {

		@Override
		public void setResult(String str) {
			// Once the result string has arrived, the task is cancelled and the field is cleared,
			// so it no longer refers to the finished request.
			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			// errorNet and errorData are the two failure strings checked here; any other response
			// is parsed as a commodity list.
			if (str.equals("errorNet")
					|| str.contentEquals("errorData")) {
				Toast.makeText(StoreActivity.this, "读取数据失败！",
						Toast.LENGTH_SHORT).show();
			} else {
				mData = GetJsonData.getInstance().getWineList(str);
				// A null or empty result shows the no-data toast and leaves the list view without
				// an adapter.
				if (mData != null && mData.size() > 0) {
					onInitListView();
				} else {
					Toast.makeText(StoreActivity.this, "没有商户数据！",
							Toast.LENGTH_SHORT).show();
				}
			}
			MyDialog_Progress.getInstance().dismissProgress();
		}

	}

}
