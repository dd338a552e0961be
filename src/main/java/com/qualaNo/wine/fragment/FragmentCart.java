/*
 * Shows the shopping cart. Each time the fragment resumes it requests the cart from the server,
 * parses the JSON into WineInfo items, and hands them to FragmentCartAdapter together with a
 * parallel list of selection flags. Slot 0 of mIsChecked is the select-all flag and slot i+1
 * belongs to item i, so every insertion or removal must update both lists together. The adapter's
 * row buttons call back here to change quantities, toggle selection, open or close edit mode and
 * delete. A deletion is sent to the server and applied locally only in its callback, at the
 * position saved when it was tapped. The pay button packs the checked items and the total into an
 * Intent for the order confirmation screen.
 */
package com.qualaNo.wine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.View.MyDialog_Progress;
import com.qualaNo.wine.activity.CartOrderConfirmActivity;
import com.qualaNo.wine.adapter.FragmentCartAdapter;
import com.qualaNo.wine.bean.WineInfo;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.HttpAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车
 */
public class FragmentCart extends BaseFragment {
	private View myView;
	private TextView title_text;
	private ImageButton left_button;
	private RelativeLayout topBarBg;

	private ListView mListView;
	private FragmentCartAdapter mAdapter;
	private CheckBox mCheckTotal;
	private TextView mTvTotal;
	private TextView mTvGoPay;

	private ArrayList<WineInfo> mWineList; // 购物车的商品信息
	private ArrayList<Boolean> mIsChecked; // 商品是否选中（第0项为全选状态）
	/**
	 * Recomputed from scratch by onShowTotalPrice; the pay button reads it to decide whether
	 * anything is selected.
	 */
	private float mTotalPrice = 0;
	/**
	 * Only one pending deletion is tracked; a second delete tap before the first callback
	 * overwrites it.
	 */
	private int mDeletePosition = 0; // 待删除的商品位置

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.fragment_cart, null);
		initView();
		return myView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cart is reloaded on every resume, always page 1 with Constants.onceCount items, so
		// returning from checkout shows fresh data.
		onGetShoppingCartList(Constants.onceCount, 1); // 获取商品数据
	}

	private void initView() {
		title_text = (TextView) myView.findViewById(R.id.title_text);
		title_text.setText("购物车");
		title_text.setTextColor(getResources().getColor(R.color.text_white));
		left_button = (ImageButton) myView.findViewById(R.id.left_button);
		left_button.setVisibility(View.GONE);
		topBarBg = (RelativeLayout) myView.findViewById(R.id.mTopLayout);
		topBarBg.setBackgroundColor(getResources()
				.getColor(R.color.home_top));

		mTvTotal = (TextView) myView.findViewById(R.id.mTvTotal);
		mTvGoPay = (TextView) myView.findViewById(R.id.mTvGoPay);
		mCheckTotal = (CheckBox) myView.findViewById(R.id.mCheckTotal);

		mTvGoPay.setOnClickListener(mOnClick);
		mCheckTotal.setOnClickListener(onClickCheck);

		// 初始化
		mListView = null;
		// Clearing the adapter, flags and list (together with mListView above) makes the first
		// onInitListView after a new view create the adapter and attach it to the new ListView,
		// instead of reusing one bound to the old view.
		mAdapter = null;
		mIsChecked = null;
		mWineList = null;
	}

	/**
	 * Rebuilds the selection flags after each load and either creates the adapter or feeds it the
	 * new lists.
	 */
	private void onInitListView() {
		if (mIsChecked == null) {
			mIsChecked = new ArrayList<Boolean>();
		} else {
			mIsChecked.clear();
		}

		// 第0项为全选状态，其后每项对应一件商品
		for (int i = 0; i < mWineList.size() + 1; i++) {
			// Each load selects everything: 3 items give 4 flags, all true, with the select-all
			// box checked.
			mIsChecked.add(true);
		}
		mCheckTotal.setChecked(true);
		onShowTotalPrice();

		// On first use the adapter gets these same list objects; on later loads the new lists go
		// in through onRefresh.
		if (mAdapter == null) {
			mAdapter = new FragmentCartAdapter(myView.getContext(), mWineList,
					mIsChecked);

			// The adapter exposes its row listeners as public fields, and they are set before the
			// ListView ever draws rows.
			mAdapter.onClickDelete = onClickDelete; // 删除购物车商品
			mAdapter.onClickCheck = onClickCheck; // 选择支付或取消支付某商品
			mAdapter.onClickAdd = onClickAdd; // 添加商品
			mAdapter.onClickDec = onClickDec; // 减少商品
			mAdapter.onClickModify = onClickModify; // 编辑商品
		} else {
			// 更新购物车数据
			mAdapter.onRefresh(mWineList, mIsChecked);
			mAdapter.onSetRefreshFlag(true);
			mAdapter.notifyDataSetInvalidated();
		}

		// The ListView is looked up and bound only once per view; later loads just refresh the
		// adapter.
		if (mListView == null) {
			mListView = (ListView) myView.findViewById(R.id.mListView);
			mAdapter.onSetRefreshFlag(true);
			mListView.setAdapter(mAdapter);
		}

		mListView.invalidate();
	}

	// 计算选中总价
	private void onShowTotalPrice() {
		// flag records whether any item is checked. Index i of the flags maps to item i-1, so slot
		// 0, the select-all flag, is skipped.
		boolean flag = false;

		mTotalPrice = 0;
		if (mIsChecked != null && mIsChecked.size() > 0) {
			for (int i = 1; i < mIsChecked.size(); i++) {
				if (mIsChecked.get(i)) {
					flag = true;
					// NewPrice is numeric text, and Float.valueOf throws if it isn't. Example:
					// "12.5" x 2 plus "3" x 1, both checked, give 28.0.
					mTotalPrice += Float.valueOf(mWineList.get(i
							- 1).getNewPrice())
							* mWineList.get(i - 1)
									.getNumber();
				}
			}
		}

		if (mCheckTotal != null) {
			// With nothing checked the select-all box is also cleared; otherwise it is left as it
			// is.
			if (!flag) {
				// 一个都没有选中
				mCheckTotal.setChecked(flag);
				mTvTotal.setText("合计：￥0");
			} else {
				// Rounds to two decimals: 28.456 becomes 2846 after Math.round, then 28.46.
				mTvTotal.setText("合计：￥" + String.valueOf(Math.round(mTotalPrice * 100) / 100f));
			}

		}
	}

	// 获取购物车的商品数据
	private void onGetShoppingCartList(int pageSize, int pageIndex) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
		// The page index is sent under the parameter name "count".
		list.add(new BasicNameValuePair("count", String.valueOf(pageIndex)));
		list.add(new BasicNameValuePair("userId", Constants.mUserId));
		String url = Constants.netAddr + Constants.ShoppingCartList;
		CallbackUrl callbackUrl = new CallbackUrl();
		// The task is kept in mAsyncTask so the callback can cancel and clear it.
		mAsyncTask = new HttpAsyncTask(myView.getContext(), url, list,
				callbackUrl, true);
		mAsyncTask.execute("");
		// The progress dialog is dismissed at the end of CallbackUrl.setResult.
		MyDialog_Progress.getInstance().showProgress(myView.getContext());
	}

	// 获取购物车中删除某一项数据
	private void onGetDeleteCart(int index) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Sends the cart entry's server id, stored through setOrder from the JSON "id", not the
		// commodity id.
		list.add(new BasicNameValuePair("id", mWineList.get(index).getOrder()));
		String url = Constants.netAddr + Constants.DelShoppingCart;
		CallbackDelete callbackDelete = new CallbackDelete();
		mAsyncTask = new HttpAsyncTask(myView.getContext(), url, list,
				callbackDelete, true);
		mAsyncTask.execute("");
		MyDialog_Progress.getInstance().showProgress(myView.getContext());
	}

	// 选择支付
	private View.OnClickListener mOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mTvGoPay: // 结算
				// Quantity buttons do not touch the total, so it is refreshed here before
				// deciding.
				onShowTotalPrice(); // 编辑中改过的数量也计入
				// mTotalPrice stays 0 when no item is checked, and the toast is shown instead.
				if (mTotalPrice > 0) {
					Intent intent = new Intent(getActivity(),
							CartOrderConfirmActivity.class);
					ArrayList<WineInfo> wineList = new ArrayList<WineInfo>();
					// Copies the checked items in cart order, mapping flag i to item i-1.
					for (int i = 1; i < mIsChecked.size(); i++) {
						if (mIsChecked.get(i)) {
							wineList.add(mWineList.get(i - 1));
						}
					}
					// 传送订单确认的信息
					intent.putExtra("wineList", wineList);
					intent.putExtra("totalPrice", mTotalPrice);
					startActivity(intent);
				} else {
					// 没有选中商品
					Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};

	// 删除购物车商品
	public View.OnClickListener onClickDelete = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FragmentCartAdapter.CartHolder holder = (FragmentCartAdapter.CartHolder) v.getTag();
			if (holder != null) {
				// Puts the row back in display mode with the "编辑" label before sending the delete
				// request.
				holder.mLayout2.setVisibility(View.GONE);
				holder.mLayout1.setVisibility(View.VISIBLE);
				holder.mTvModify.setText("编辑");
				// Saved so that CallbackDelete removes the same item once the server confirms.
				mDeletePosition = holder.mPosition;
				onGetDeleteCart(mDeletePosition); // 删除购物车中某一项商品
			}

		}
	};

	// 添加商品
	public View.OnClickListener onClickAdd = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FragmentCartAdapter.CartHolder holder = (FragmentCartAdapter.CartHolder) v.getTag();
			if (holder != null) {
				// Quantity changes only update the model and row views; the total is recomputed
				// when editing ends, the selection changes or pay is tapped.
				int num = mWineList.get(holder.mPosition).getNumber();
				// There is no upper limit on the quantity.
				num++;
				mWineList.get(holder.mPosition).setNumber(num);
				holder.mTvShowNum.setText("X " + String.valueOf(num));
				holder.mTvNumModify.setText(String.valueOf(num));
			}

		}
	};

	// 减少商品
	public View.OnClickListener onClickDec = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FragmentCartAdapter.CartHolder holder = (FragmentCartAdapter.CartHolder) v.getTag();
			if (holder != null) {
				int num = mWineList.get(holder.mPosition).getNumber();
				// Quantity never goes below 1.
				if (num > 1) {
					num--;
					mWineList.get(holder.mPosition).setNumber(num);
					holder.mTvShowNum.setText("X " + String.valueOf(num));
					holder.mTvNumModify.setText(String.valueOf(num));
				}
			}
		}
	};

	// 选择支付（判断是否单项还是全部选择）
	public View.OnClickListener onClickCheck = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean selectFlag = false;
			if (mIsChecked != null && mIsChecked.size() > 0) {
				FragmentCartAdapter.CartHolder holder = (FragmentCartAdapter.CartHolder) v.getTag();
				// The select-all box is recognized by its id; any other view is a row checkbox
				// whose tag holds the row's holder.
				if (v.getId() == R.id.mCheckTotal) {
					// 选择了全部支付
					selectFlag = mIsChecked.get(0) ? false : true;
					mCheckTotal.setChecked(selectFlag);
					mIsChecked.set(0, selectFlag);

					for (int i = 1; i < mIsChecked.size(); i++) {
						mIsChecked.set(i, selectFlag);
					}

					if (mAdapter != null) {
						// The refresh flag is false for selection-only redraws and true after the
						// data itself changes (a load or a delete).
						mAdapter.onSetRefreshFlag(false);
						mAdapter.notifyDataSetInvalidated();
					}
				} else {
					if (holder != null) {
						// A row's flag sits one slot after its position, because slot 0 is
						// select-all.
						int index = holder.mPosition + 1;
						selectFlag = mIsChecked.get(index) ? false : true;
						mIsChecked.set(index, selectFlag);
					}

					int count = 0;
					for (int i = 1; i < mIsChecked.size(); i++) {
						if (mIsChecked.get(i)) {
							count++;
						}
					}
					// Select-all turns on only when every item is checked; with 3 items and 2
					// checked, count 2 is not 3, so it turns off.
					if (count == (mIsChecked.size() - 1)) {
						selectFlag = true;
					} else {
						selectFlag = false;
					}
					mIsChecked.set(0, selectFlag);
					mCheckTotal.setChecked(selectFlag);

					if (mAdapter != null) {
						mAdapter.onSetRefreshFlag(false);
						mAdapter.notifyDataSetInvalidated();
						// Scrolls back to the tapped row after the list is redrawn.
						mListView.setSelection(holder.mPosition);
					}
				}
			}

			// Both branches end with a recomputed total.
			onShowTotalPrice();
		}
	};

	// 点击编辑（判断状态）
	private View.OnClickListener onClickModify = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentCartAdapter.CartHolder holder = (FragmentCartAdapter.CartHolder) v.getTag();
			// mLayout1 is the display layout and mLayout2 the editing one; each tap swaps them and
			// the button label.
			if (holder != null && holder.mLayout1.getVisibility() == View.VISIBLE) {
				holder.mLayout1.setVisibility(View.GONE);
				holder.mLayout2.setVisibility(View.VISIBLE);
				holder.mTvModify.setText("完成");
			} else if (holder != null
					&& holder.mLayout2.getVisibility() == View.VISIBLE) {
				holder.mLayout2.setVisibility(View.GONE);
				holder.mLayout1.setVisibility(View.VISIBLE);
				holder.mTvModify.setText("编辑");
				// The total catches up with quantity changes only when editing ends.
				onShowTotalPrice();
			}

		}
	};

	// 获取购物车商品回调
	private class CallbackUrl implements HttpAsyncTask.HttpCallBack {
		@Override
		public void setResult(String result) {
			// The finished task is cancelled and released before the result is handled.
			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			// "errorNet" and "errorData" are the failure results; anything else is parsed as JSON.
			if (result.equals("errorNet") || (result.contentEquals("errorData"))) {
				Toast.makeText(myView.getContext(), "读取购物车数据失败！",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject all = new JSONObject(result);
					// getJSONArray throws when "Data" is missing; the outer catch then leaves the
					// previous cart and flags untouched.
					JSONArray data = all.getJSONArray("Data");
					if (data != null) {
						mWineList = new ArrayList<WineInfo>();

						for (int i = 0; i < data.length(); i++) {
							JSONObject cartObj = data.getJSONObject(i);
							if (cartObj != null) {
								// Each entry is parsed on its own, so a malformed entry is skipped
								// (add is never reached) while the rest still load.
								try {
									WineInfo wineInfo = new WineInfo();
									wineInfo.setOrder(cartObj.getString("id"));
									wineInfo.setId(cartObj
											.getString("CommodityId")); // 产品ID
									wineInfo.setNumber(cartObj
											.getInt("CommodityNumber")); // 数量

									JSONObject commodity = cartObj
											.getJSONObject("Commodity");
									if (commodity != null) {
										wineInfo.setName(commodity.getString("Title")); // 酒名
										wineInfo.setOldPrice(commodity
												.getString("OldPrice")); // 原价
										wineInfo.setNewPrice(commodity
												.getString("NewPrice")); // 现价
										// JiuQian fills both the rebate and the jiuqian fields.
										wineInfo.setBackPrice(commodity
												.getString("JiuQian")); // 返利
										wineInfo.setColor(commodity
												.getString("Colour")); // 颜色
										wineInfo.setType(commodity.getString("Standard")); // 系列
										wineInfo.setCommercial(commodity
												.getString("Commercial")); // 商标
										wineInfo.setJiuqian(commodity
												.getString("JiuQian")); // 酒钱
										// The Images string is split on ';' into one entry per
										// picture.
										String[] bigPic = commodity.getString("Images")
												.split(";");
										wineInfo.setBigPic(bigPic); // 图片
									}
									mWineList.add(wineInfo);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// An empty result still rebuilds the list view, so no old row or flag stays.
						if (mWineList.size() <= 0) {
							// An empty cart shows a toast before the list is rebuilt with only the
							// select-all flag.
							Toast.makeText(myView.getContext(), "购物车里没有商品！",
									Toast.LENGTH_SHORT).show();
							onInitListView();
						} else {
							onInitListView(); // 加载数据
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached on every path, since parse errors are caught above, so the dialog never
			// stays open.
			MyDialog_Progress.getInstance().dismissProgress();
		}
	}

	// 删除购物车商品回调
	private class CallbackDelete implements HttpAsyncTask.HttpCallBack {
		@Override
		public void setResult(String result) {
			// Same cleanup as CallbackUrl: the finished task is cancelled and released.
			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}

			if (result.equals("errorNet") || (result.contentEquals("errorData"))) {
				Toast.makeText(myView.getContext(), "删除购物车商品失败！",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Removes the item and its flag at mDeletePosition + 1 together to keep both
					// lists aligned; mDeletePosition was stored when delete was tapped.
					mWineList.remove(mDeletePosition);
					// The flag sits one slot after the item, so removing item 2 removes flag 3.
					mIsChecked.remove(mDeletePosition + 1);
					// The removed item may have been checked, so the total is recomputed before
					// the list is redrawn.
					onShowTotalPrice();
					mAdapter.onSetRefreshFlag(true);
					mAdapter.notifyDataSetInvalidated();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Closes the dialog opened by onGetDeleteCart on success and on failure alike.
			MyDialog_Progress.getInstance().dismissProgress();
		}
	}
}
