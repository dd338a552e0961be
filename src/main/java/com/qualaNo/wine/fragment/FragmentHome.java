/*
 * Builds a home screen with an ad picture slider, up to five category buttons, a search box and a
 * product list that loads more pages as the user scrolls. On creation it chains three requests:
 * category names, then ads, then the first product page. Each request is started from the previous
 * one's callback, and all of them share the mAsyncTask field. The page number, filter text,
 * category id and progress flag live in fields. Search, the category buttons and the scroll
 * listener all set these fields before calling onGetCommodity, and CallbackUrl reads mPageCnt to
 * decide whether to replace the list or extend it.
 */
package com.qualaNo.wine.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.View.MyDialog_Progress;
import com.qualaNo.wine.View.MyListView;
import com.qualaNo.wine.View.SlidePictureView;
import com.qualaNo.wine.View.SlidePictureView.AbOnItemClickListener;
import com.qualaNo.wine.activity.AdActivity;
import com.qualaNo.wine.activity.HomeDetailsActivity;
import com.qualaNo.wine.activity.MessageActivity;
import com.qualaNo.wine.adapter.FragmentHomeAdapter;
import com.qualaNo.wine.bean.AdBean;
import com.qualaNo.wine.bean.WineInfo;
import com.qualaNo.wine.controller.GetJsonData;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.HttpAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHome extends BaseFragment {

	private View myView;

	private SlidePictureView mSlidePicture;
	private RadioGroup mTypeLayout;
	/**
	 * One button per category slot; onInitWineType fills them in order from mTypeData.
	 */
	private RadioButton mTypeName[] = new RadioButton[5];
	private MyListView mListView;
	private FragmentHomeAdapter mAdapter;
	/**
	 * The list the adapter shows. It stays unset until the first product page arrives, and
	 * CallbackUrl replaces it for page 1.
	 */
	private ArrayList<WineInfo> mData;
	private ArrayList<String> mTypeData;
	private ArrayList<AdBean> mAdData;

	private ImageView mIVSearch = null;// 搜索图标
	private EditText mEtSearch = null;// 搜索框内容
	private FrameLayout mMsgLayout = null;
	private TextView mTvMsgNum = null;

	private int onceReadCnt = Constants.onceCount;// 每次读取的数量
	private int mVisibleLastIndex = 0;// listView中可见区域末尾的位置
	private int mFirstVisibleItem = 0;// 列表可见区域的第一行id
	private int mPageCnt = 1;// 分页次数（从1开始计）
	private String typeStr = null;// 商品分类
	private int typeInt = 0;
	private Boolean progressFlag = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.fragment_home, null);
		initView();
		return myView;
	}

	private void initView() {

		// Resets paging and filter so a recreated view starts again from page 1 of all products.
		onceReadCnt = Constants.onceCount;
		mPageCnt = 1;
		typeStr = null;
		typeInt = 0;
		progressFlag = true;
		onInitControl();
		initEdit();
		onInitListView();

		// Starts the startup chain: CallbackType requests ads and CallbackAd requests products, so
		// the three requests run one after another.
		onGetWineType(Constants.onceCount, 1);

	}

	private void initEdit() {
		mEtSearch = (EditText) myView.findViewById(R.id.mEtSearch);
		mIVSearch = (ImageView) myView.findViewById(R.id.mIvSearch);
		mIVSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				String tmp = mEtSearch.getText().toString();
				// A non-empty query is sent as "condition" with class 0. An empty box reloads all
				// products, the same request as the first button, but it leaves the button
				// highlight unchanged.
				if (tmp != null && !tmp.isEmpty()) {
					mPageCnt = 1;
					typeStr = tmp;
					progressFlag = true;
					typeInt = 0;
					onGetCommodity(onceReadCnt, mPageCnt, typeStr, progressFlag, typeInt);
				} else {
					mPageCnt = 1;
					typeStr = null;
					progressFlag = true;
					typeInt = 0;
					onGetCommodity(onceReadCnt, mPageCnt, typeStr, progressFlag, typeInt);
				}
			}
		});
	}

	/**
	 * 幻灯初始化。
	 */
	private void onInitSlidePicture() {
		mSlidePicture = (SlidePictureView) myView.findViewById(R.id.mSlidePicture);
		mSlidePicture.initData(mAdData, myView.getContext());
		mSlidePicture.setOnItemClickListener(new AbOnItemClickListener() {

			@Override
			public void onClick(int position) {

				Intent intent = new Intent(getActivity(), AdActivity.class);
				// The position indexes mAdData, the same list handed to the slider by initData.
				intent.putExtra("adUrl", mAdData.get(position).getUrl());
				intent.putExtra  ("title", "酒易提广告");
				startActivity(intent);
			}
		});
	}

	/*** 商品分类快捷列表初始化。 ***/
	private void onInitWineType() {

		mTypeLayout = (RadioGroup) myView.findViewById(R.id.mTypeLayout);

		mTypeName[0] = (RadioButton) myView.findViewById(R.id.mTypeName1);
		mTypeName[1] = (RadioButton) myView.findViewById(R.id.mTypeName2);
		mTypeName[2] = (RadioButton) myView.findViewById(R.id.mTypeName3);
		mTypeName[3] = (RadioButton) myView.findViewById(R.id.mTypeName4);
		mTypeName[4] = (RadioButton) myView.findViewById(R.id.mTypeName5);

		mTypeLayout.setVisibility(View.VISIBLE);
		// Needs five entries in mTypeData. CallbackType prepends one and pads a fourth entry to
		// five, so three or four server classes fill every slot. Entries past index 4 are not
		// shown.
		mTypeName[0].setText(mTypeData.get(0));
		mTypeName[1].setText(mTypeData.get(1));
		mTypeName[2].setText(mTypeData.get(2));
		mTypeName[3].setText(mTypeData.get(3));
		mTypeName[4].setText(mTypeData.get(4));

		mTypeName[0].setOnClickListener(mOnClick);
		mTypeName[1].setOnClickListener(mOnClick);
		mTypeName[2].setOnClickListener(mOnClick);
		mTypeName[3].setOnClickListener(mOnClick);
		mTypeName[4].setOnClickListener(mOnClick);

		// Highlighting the first button matches the startup request, which asks for all products.
		onSetTypeButtonStatus(mTypeName[0], true);
		onSetTypeButtonStatus(mTypeName[1], false);
		onSetTypeButtonStatus(mTypeName[2], false);
		onSetTypeButtonStatus(mTypeName[3], false);
		onSetTypeButtonStatus(mTypeName[4], false);
	}

	/*** 商品分类快捷列表监听。 ***/
	private OnClickListener mOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Clears every highlight first so only the tapped button is highlighted after the
			// switch.
			onSetTypeButtonStatus(mTypeName[0], false);
			onSetTypeButtonStatus(mTypeName[1], false);
			onSetTypeButtonStatus(mTypeName[2], false);
			onSetTypeButtonStatus(mTypeName[3], false);
			onSetTypeButtonStatus(mTypeName[4], false);

			// Each case resets the page to 1 so CallbackUrl replaces mData rather than appending
			// to it.
			switch (v.getId()) {

			case R.id.mTypeName1:
				onSetTypeButtonStatus(mTypeName[0], true);
				mPageCnt = 1;
				typeStr = null;
				progressFlag = true;
				typeInt = 0;
				onGetCommodity(onceReadCnt, mPageCnt, typeStr, progressFlag, typeInt);
				break;
			case R.id.mTypeName2:
				onSetTypeButtonStatus(mTypeName[1], true);
				mPageCnt = 1;
				typeStr = mTypeData.get(1);
				progressFlag = true;
				typeInt = 1;
				onGetCommodity(onceReadCnt, mPageCnt, typeStr, progressFlag, typeInt);
				break;
			case R.id.mTypeName3:
				onSetTypeButtonStatus(mTypeName[2], true);
				mPageCnt = 1;
				typeStr = mTypeData.get(2);
				progressFlag = true;
				// Buttons 2 to 4 send CommodityClass 1 to 3. Buttons 1 and 5 send typeInt 0, which
				// makes onGetCommodity send typeStr as "condition" instead: null for button 1, the
				// button text for button 5.
				typeInt = 2;
				onGetCommodity(onceReadCnt, mPageCnt, typeStr, progressFlag, typeInt);
				break;
			case R.id.mTypeName4:
				onSetTypeButtonStatus(mTypeName[3], true);
				mPageCnt = 1;
				typeStr = mTypeData.get(3);
				progressFlag = true;
				typeInt = 3;
				onGetCommodity(onceReadCnt, mPageCnt, typeStr, progressFlag, typeInt);
				break;
			case R.id.mTypeName5:
				onSetTypeButtonStatus(mTypeName[4], true);
				mPageCnt = 1;
				typeStr = mTypeData.get(4);
				progressFlag = true;
				typeInt = 0;
				onGetCommodity(onceReadCnt, mPageCnt, typeStr, progressFlag, typeInt);
				break;
			}
		}
	};

	/*** 商品列表初始化。 ***/
	private void onInitListView() {

		mListView = (MyListView) myView.findViewById(R.id.mListView);
		mAdapter = new FragmentHomeAdapter(myView.getContext(), mData);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				Intent intent = new Intent(getActivity(), HomeDetailsActivity.class);

				// The position indexes mData, the list last handed to the adapter.
				intent.putExtra("wineInfo", mData.get(position));
				intent.putExtra("addBrowse", false);

				startActivity(intent);
			}
		});

		// 滑动加载
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A new page is requested only when scrolling stops with the last row on screen.
				int itemsLastIndex = mAdapter.getCount(); // 数据集的数量
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& mVisibleLastIndex == itemsLastIndex) {

					// Example: with a page size of 10 and mPageCnt 2, mData must hold at least 20
					// rows before page 3 is asked for. A short page means the server ran out, so
					// scrolling stops loading.
					int maxCount = onceReadCnt * mPageCnt;
					int realCount = mData.size();
					if (realCount >= maxCount) {
						mPageCnt++;
						// progressFlag stays false after startup, so these loads show no dialog
						// until a tap or search sets it true.
						onGetCommodity(onceReadCnt, mPageCnt, typeStr, progressFlag, typeInt);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// One past the last visible row; it equals the adapter count when the final row is
				// on screen.
				mVisibleLastIndex = firstVisibleItem + visibleItemCount;
				mFirstVisibleItem = firstVisibleItem;
			}
		});
	}

	/*** 各种按钮的初始化。 ***/
	private void onInitControl() {

		mTvMsgNum = (TextView) myView.findViewById(R.id.mTvMsgNum);
		mMsgLayout = (FrameLayout) myView.findViewById(R.id.mMsgLayout);
		mMsgLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(myView.getContext(),
						MessageActivity.class);
				startActivity(intent);
			}
		});

	}

	/*** 获取商品信息。 ***/
	private void onGetCommodity(int onceCount, int count, String condition, Boolean progressFlag, int id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pagesize", String.valueOf(onceCount)));
		params.add(new BasicNameValuePair("count", String.valueOf(count)));
		// Class 0 sends "condition" even when it is null, so the server receives the key in every
		// case.
		if (id >= 1) {
			params.add(new BasicNameValuePair("CommodityClass", String
					.valueOf(id)));
		} else {
			params.add(new BasicNameValuePair("condition", condition));
		}

		String url = Constants.netAddr + Constants.GetCommodity;
		CallbackUrl cb = new CallbackUrl();
		// Kept in the shared field that the callbacks check and clear.
		mAsyncTask = new HttpAsyncTask(myView.getContext(), url, params, cb, true);
		mAsyncTask.execute("");

		// CallbackUrl dismisses the dialog on every outcome, error included.
		if(progressFlag){
			MyDialog_Progress.getInstance().showProgress(myView.getContext());
		}
	}

	/*** AsyncTask回调处理。 ***/
	private class CallbackUrl implements HttpAsyncTask.HttpCallBack {
		@Override
		public void setResult(String value) {

			// All requests share mAsyncTask, so each callback clears it only when it holds the task
			// that just answered, never a newer request still running.
			if (mAsyncTask != null && mAsyncTask.isDone()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}

			// Either error string means no data; mData and the adapter are left as they were.
			if (value.equals("errorNet") || value.contentEquals("errorData")) {

				Toast.makeText(myView.getContext(), "读取商品数据失败！",
						Toast.LENGTH_SHORT).show();
			} else {

				// Page 1 replaces mData; a page fetched on scroll is added below it. An empty or
				// unparsable result leaves the adapter showing its previous rows.
				ArrayList<WineInfo> page = GetJsonData.getInstance().getWineList(value);

				if (page != null && page.size() > 0) {
					if (mPageCnt > 1) {
						mData.addAll(page);
					} else {
						mData = page;
					}
					mAdapter.onRefresh(mData);
				} else {
					Toast.makeText(myView.getContext(), "没有商品！",
							Toast.LENGTH_SHORT).show();
				}
			}
			// This also closes the dialog opened by onGetWineType at startup, since the type and
			// ad callbacks never dismiss it.
			MyDialog_Progress.getInstance().dismissProgress();
		}
	}

	/*** 获取商品分类信息。 ***/
	private void onGetWineType(int onceCount, int count) {

		// Sends no parameters; the onceCount and count arguments are not used in the request.
		String url = Constants.netAddr + Constants.CommodityClassList;
		CallbackType cb = new CallbackType();
		mAsyncTask = new HttpAsyncTask(myView.getContext(), url, null, cb, true);
		mAsyncTask.execute("");

		// Stays open through the ad request until the first product page answers.
		MyDialog_Progress.getInstance().showProgress(myView.getContext());
	}

	/*** AsyncTask回调处理。 ***/
	private class CallbackType implements HttpAsyncTask.HttpCallBack {
		@Override
		public void setResult(String value) {

			if (mAsyncTask != null && mAsyncTask.isDone()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}

			//值不为空，且数据正确的情况下
			if (!value.equals("errorNet") && !value.contentEquals("errorData")) {
				try {
					JSONObject jObject = new JSONObject(value);
					JSONArray jArray = jObject.getJSONArray("Data");

					if (jArray != null) {

						// A fresh list for each response, so names from an earlier response are
						// not kept.
						mTypeData = new ArrayList<String>();

						for (int i = 0; i < jArray.length(); i++) {

							JSONObject temp = jArray.getJSONObject(i);

							if (temp != null) {

								try {
									// An entry without ClassName is skipped by this inner catch,
									// and the loop goes on.
									mTypeData.add(temp.getString("ClassName"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Example: classes A, B, C become "全部", A, B, C and then "其它" at index 4,
					// giving five. Four classes become five with no padding.
					if (mTypeData != null && mTypeData.size() > 0) {
						mTypeData.add(0, "全部");
						if (mTypeData.size() == 4) {
							mTypeData.add(4, "其它");
						}
						onInitWineType();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			//继续获取广告数据。
			onGetAd(Constants.onceCount, 1);
		}
	}

	/*** 获取广告。 ***/
	private void onGetAd(int onceCount, int count) {
		// Always asks for page 1 of the ads.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pagesize", String.valueOf(onceCount)));
		params.add(new BasicNameValuePair("count", String.valueOf(count)));

		String url = Constants.netAddr + Constants.ActivityList;
		CallbackAd cb = new CallbackAd();
		mAsyncTask = new HttpAsyncTask(myView.getContext(), url, params, cb, true);
		mAsyncTask.execute("");
	}

	/*** AsyncTask回调处理。 ***/
	private class CallbackAd implements HttpAsyncTask.HttpCallBack {
		@Override
		public void setResult(String value) {

			if (mAsyncTask != null && mAsyncTask.isDone()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}

			if (value.equals("errorNet") || value.contentEquals("errorData")) {

				Toast.makeText(myView.getContext(), "读取广告数据失败！",
						Toast.LENGTH_SHORT).show();
			} else {

				try {
					JSONObject jObject = new JSONObject(value);
					JSONArray jArray = jObject.getJSONArray("Data");
					if (jArray != null) {

						mAdData = new ArrayList<AdBean>();

						for (int i = 0; i < jArray.length(); i++) {

							JSONObject temp = jArray.getJSONObject(i);
							if (temp != null) {

								// An ad missing any of the five keys throws in this block and is
								// left out of mAdData.
								AdBean data = null;

								try {
									data = new AdBean();
									data.setActivityId(temp
											.getString("ActivityId"));
									data.setCommercial(temp
											.getString("Commercial"));
									data.setCreateTime(temp
											.getString("CreatTime"));
									data.setImage(temp.getString("Image"));
									data.setUrl(temp.getString("Url"));
									mAdData.add(data);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					// The slider is set up only when at least one ad was parsed.
					if (mAdData != null && mAdData.size() > 0) {
						onInitSlidePicture();
					} else {
						Toast.makeText(myView.getContext(), "没有广告数据！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			//继续获取商品数据
			mPageCnt = 1;
			typeStr = null;
			// No second dialog is needed here, because the startup dialog is still open and
			// CallbackUrl closes it.
			progressFlag = false;
			typeInt = 0;
			onGetCommodity(onceReadCnt, mPageCnt, typeStr, progressFlag, typeInt);
		}
	}

	/*** 商品分类快捷按钮状态的切换。 ***/
	private void onSetTypeButtonStatus(RadioButton button, Boolean status) {

		// True gives the selected look; false gives the unselected look used by every other
		// button.
		if (status) {
			button.setBackgroundColor(0xff958236);
			button.setTextColor(0xffffffff);
		} else {
			button.setBackgroundColor(0xffffffff);
			button.setTextColor(0xa0575757);
		}
	}

	/*** 判断是否有新消息。 ***/
	private void onNewMessageFlag() {
		// Reads "newMessageFlag" from the Constants.mSpLogin preferences and defaults to false
		// when it has never been written.
		SharedPreferences sp = myView.getContext().getSharedPreferences(
				Constants.mSpLogin, Context.MODE_PRIVATE);
		boolean flag = sp.getBoolean("newMessageFlag", false);
		if (flag) {
			mTvMsgNum.setVisibility(View.VISIBLE);
		} else {
			mTvMsgNum.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		// Checking here rather than once at creation refreshes the badge each time the fragment
		// returns, such as after MessageActivity closes.
		super.onResume();

		// 消息
		onNewMessageFlag();

	}

}
