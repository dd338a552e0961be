/*
 * Lists the user's collected wines and lets a long press remove one. The list load and the delete
 * both report to CallbackUrl, which picks its branch from mTaskStep: onGetCommodity sets it to 1
 * and onDeleteCollect sets it to 2 just before each request starts. A long press stores the row in
 * deletePosition and clears flag. The confirm dialog's callback sets flag again and, on confirm,
 * sends the delete for that row's collect id. A successful delete then removes the same index from
 * mData locally instead of reloading the list.
 */
package com.qualaNo.wine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.View.MyDialog_Progress;
import com.qualaNo.wine.View.MyDialog_Text;
import com.qualaNo.wine.View.MyDialog_Text.DialogTextCallBack;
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

public class MyRecordCollect extends BaseActivity {

	private TextView title_text;
	private ImageButton left_button;
	private ListView mListView;
	
	/**
	 * Index into mData, set on long press and read both when sending the delete and when removing
	 * the row after success.
	 */
	private int deletePosition;
	// false while the delete dialog is open, so the item click does not open details
	private Boolean flag = true;
	private ArrayList<WineInfo> mData;
	private FragmentHomeAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrecord_collect);
		
		onInitTopBar();	
		// Loads the first page only, with the page size from Constants.onceCount.
		onGetCommodity(Constants.onceCount, 1);
	}

	private void onInitTopBar() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("收藏商品");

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

	private void onInitListView() {
		mListView = (ListView) findViewById(R.id.mListView);
		mAdapter = new FragmentHomeAdapter(this, mData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (flag) {
					Intent intent = new Intent(MyRecordCollect.this, HomeDetailsActivity.class);
					intent.putExtra("wineInfo", mData.get(position));
					startActivity(intent);	
				}
			}
		});
		// Returning false leaves the event unconsumed, so Android also delivers the ordinary item
		// click after the long press. Clearing flag first is what keeps that click from opening
		// the details screen.
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				flag = false;
				deletePosition = position;
				
				MyDialog_Text dialog = new MyDialog_Text(MyRecordCollect.this, "是否删除此收藏？", "确定", "取消", dialogback);
				dialog.show();
				return false;
			}
		});
	}
	
	/**
	 * Any result turns item clicks back on, and only "mButton1" triggers the delete, so cancelling
	 * just closes the dialog. The collect id is read from mData at confirm time, at the position
	 * stored by the long press.
	 */
	private DialogTextCallBack dialogback = new DialogTextCallBack() {
		
		@Override
		public void setResult(String result) {
			flag = true;
			// "mButton1" is the confirm button
			if (result != null && result.equals("mButton1")) {
				String collectId = mData.get(deletePosition).getCollectId();
				onDeleteCollect(collectId);
			}
		}
	};
	
	private void onDeleteCollect(String id) {
		// Marks the next response as a delete result. The callback reads mTaskStep only when a
		// response arrives, so the most recently started request decides which branch runs.
		mTaskStep = 2;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		
		String url = Constants.netAddr + Constants.Deltcollect;
		
		CallbackUrl callback = new CallbackUrl();
		mAsyncTask = new HttpAsyncTask(this, url, params, callback, true);
		mAsyncTask.execute("");
		
		MyDialog_Progress.getInstance().showProgress(this);
	}

	/**
	 * Sends pagesize, count (the page index) and userId to netAddr plus CollectList; for example
	 * (onceCount, 1) yields count=1.
	 */
	private void onGetCommodity(int pageSize, int pageIndex) {
		mTaskStep = 1;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("count", String.valueOf(pageIndex)));
		params.add(new BasicNameValuePair("userId", Constants.mUserId));
		
		String url = Constants.netAddr + Constants.CollectList;
		
		CallbackUrl callback = new CallbackUrl();
		mAsyncTask = new HttpAsyncTask(this, url, params, callback, true);
		mAsyncTask.execute("");
		
		MyDialog_Progress.getInstance().showProgress(this);
	}
	
	// mTaskStep: 1 = loading the list, 2 = deleting a collected item
	private class CallbackUrl implements HttpCallBack {

		@Override
		public void setResult(String result) {
			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			if (result.equals("errorNet") || result.contentEquals("errorData")) {
				if (mTaskStep == 1)
					Toast.makeText(MyRecordCollect.this, "读取收藏商品数据失败！", Toast.LENGTH_SHORT).show();
				else 
					Toast.makeText(MyRecordCollect.this, "删除收藏失败！", Toast.LENGTH_SHORT).show();
			} else {
				if (mTaskStep == 1) {
					mData = GetJsonData.getInstance().getWineListByCommodity(result);
					if (mData != null && mData.size() > 0) {
						onInitListView();
					}
					else {
						Toast.makeText(MyRecordCollect.this, "没有收藏商品！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MyRecordCollect.this, "删除收藏成功！", Toast.LENGTH_SHORT).show();
					// The server delete has already succeeded here; the bounds check only keeps
					// remove from throwing if deletePosition no longer indexes mData.
					if (deletePosition < mData.size()) {
						// deletePosition is an int, so this calls remove(int) and drops the row at
						// that index rather than searching for an equal object. For example,
						// confirming on the third row removes index 2 and the rows below move up
						// by one.
						mData.remove(deletePosition);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			// Closes the progress dialog on every branch, for both the load and the delete.
			MyDialog_Progress.getInstance().dismissProgress();
		}
		
	}
}
