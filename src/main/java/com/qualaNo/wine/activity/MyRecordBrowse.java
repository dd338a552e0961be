/*
 * Shows the signed-in user's browsing history as a list of wines. onCreate sets up the top bar and
 * starts one request for the first page. The list view is built only after CallbackUrl gets a
 * non-empty parsed list, so on an error or an empty result mListView and mAdapter stay unset and
 * only a toast appears. Tapping a row opens HomeDetailsActivity with that row's WineInfo.
 */
package com.qualaNo.wine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.View.MyDialog_Progress;
import com.qualaNo.wine.adapter.FragmentHomeAdapter;
import com.qualaNo.wine.bean.WineInfo;
import com.qualaNo.wine.controller.GetJsonData;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.HttpAsyncTask;
import com.qualaNo.wine.util.HttpAsyncTask.HttpCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyRecordBrowse extends BaseActivity {

	private TextView title_text;
	private ImageButton left_button;
	private ListView mListView;

	private ArrayList<WineInfo> mData;
	private FragmentHomeAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrecord_browse);
		
		onInitTopBar();
		// Requests page 1 with Constants.onceCount as the page size; nothing in this class asks
		// for a later page.
		onGetCommodity(Constants.onceCount, 1);
	}

	private void onInitTopBar() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("浏览记录");

		left_button = (ImageButton) findViewById(R.id.left_button);
		left_button.setOnClickListener(mOnClick);
		left_button.setBackgroundResource(R.drawable.back_whitebg_selector);
	}

	private OnClickListener mOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Called only from the callback once mData holds at least one item, so the row position passed
	 * to the click handler is used directly as the index into mData.
	 */
	private void onInitListView() {
		mListView = (ListView) findViewById(R.id.mListView);
		mAdapter = new FragmentHomeAdapter(this, mData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyRecordBrowse.this, HomeDetailsActivity.class);
				intent.putExtra("wineInfo", mData.get(position));
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Sends pagesize, count and userId to netAddr plus BrowsingList; for example (onceCount, 1)
	 * yields pagesize=onceCount and count=1. The progress dialog opens right after execute and is
	 * closed at the end of setResult.
	 */
	private void onGetCommodity(int pageSize, int pageIndex) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
		// The page index goes under the key "count" and the page size under "pagesize".
		params.add(new BasicNameValuePair("count", String.valueOf(pageIndex)));
		params.add(new BasicNameValuePair("userId", Constants.mUserId));
		
		String url = Constants.netAddr + Constants.BrowsingList;
		
		CallbackUrl callback = new CallbackUrl();
		mAsyncTask = new HttpAsyncTask(this, url, params, callback, true);
		mAsyncTask.execute("");
		
		MyDialog_Progress.getInstance().showProgress(this);
	}
	
	/**
	 * Cancels and clears the stored task first. The exact strings "errorNet" and "errorData" count
	 * as failures, and any other text goes to the JSON parser, where a null or empty parse result
	 * means there are no browsed items.
	 */
	private class CallbackUrl implements HttpCallBack {

		@Override
		public void setResult(String result) {
			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			if (result.equals("errorNet") || result.contentEquals("errorData")) {
				Toast.makeText(MyRecordBrowse.this, "读取浏览商品数据失败！", Toast.LENGTH_SHORT).show();
			} else {
				mData = GetJsonData.getInstance().getWineListByCommodity(result);
				if (mData != null && mData.size() > 0) {
					onInitListView();
				}
				else {
					Toast.makeText(MyRecordBrowse.this, "没有浏览商品！", Toast.LENGTH_SHORT).show();
				}
			}
			// Reached on the success, empty and error paths alike, so the dialog opened in
			// onGetCommodity is always closed once a result arrives.
			MyDialog_Progress.getInstance().dismissProgress();
		}
		
	}
}
