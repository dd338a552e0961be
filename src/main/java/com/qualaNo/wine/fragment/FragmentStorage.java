/*
 * Shows the user's orders in four tabs, one per server status code, and lets the user delete
 * orders from the third tab. initView builds the views and starts the first load through
 * onGetOrder. CallbackUrl then runs getOrderList, which sorts orders into mData1–mData4 and writes
 * each tab's count. Tab taps hand the chosen list to the shared adapter. A delete tap records
 * deletePosition and sends onDeleteOrder, and CallbackDelete removes that row. Both requests share
 * the inherited mAsyncTask field and the singleton progress dialog, which each callback dismisses
 * whatever the outcome.
 */
package com.qualaNo.wine.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.View.MyDialog_Progress;
import com.qualaNo.wine.adapter.OrderWineAdapter1;
import com.qualaNo.wine.bean.OrderInfo;
import com.qualaNo.wine.bean.WineInfo;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.HttpAsyncTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentStorage extends BaseFragment {

	private OrderWineAdapter1 mAdapter;
	private View myView;

	/**
	 * Selected tab, 0 to 3. onSetClassify keeps it in step with the highlight, and the click
	 * handler uses it to ignore taps on the tab already shown.
	 */
	private int index = 0;
	private TextView title_text;
	private ImageButton left_button;
	
	private TextView mClassifyName[];
	private TextView mNumber[];
	private LinearLayout mLayout[];
	private View mLine[];
	private ListView mListView;
	
	// Empty until the first load, so a tab can be tapped before or after a failed load.
	private ArrayList<OrderInfo> mData1 = new ArrayList<OrderInfo>(),
			mData2 = new ArrayList<OrderInfo>(), mData3 = new ArrayList<OrderInfo>(),
			mData4 = new ArrayList<OrderInfo>();
	private RelativeLayout topBarBg;
	
	/**
	 * Formats order totals with exactly two decimals, so a total of 24 becomes "24.00".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	
	/**
	 * Index into mData3 saved when delete is tapped, read again in CallbackDelete when the server
	 * answers.
	 */
	private int deletePosition = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.fragment_storage, null);
		
		initView();
		return myView;
	}
	
	private void initView(){
		onInitTopBar();
		mLayout = new LinearLayout[4];
		mClassifyName = new TextView[4];
		mNumber = new TextView[4];
		mLine = new View[4];
		mLayout[0] = (LinearLayout) (myView.findViewById(R.id.mLayout1));
		mLayout[1] = (LinearLayout) (myView.findViewById(R.id.mLayout2));
		mLayout[2] = (LinearLayout) (myView.findViewById(R.id.mLayout3));
		mLayout[3] = (LinearLayout) (myView.findViewById(R.id.mLayout4));
		
		mClassifyName[0] = (TextView) (myView.findViewById(R.id.mClassifyName1));
		mClassifyName[1] = (TextView) (myView.findViewById(R.id.mClassifyName2));
		mClassifyName[2] = (TextView) (myView.findViewById(R.id.mClassifyName3));
		mClassifyName[3] = (TextView) (myView.findViewById(R.id.mClassifyName4));
		
		mNumber[0] = (TextView) (myView.findViewById(R.id.mNumber1));
		mNumber[1] = (TextView) (myView.findViewById(R.id.mNumber2));
		mNumber[2] = (TextView) (myView.findViewById(R.id.mNumber3));
		mNumber[3] = (TextView) (myView.findViewById(R.id.mNumber4));
		
		mLine[0] = myView.findViewById(R.id.mLine1);
		mLine[1] = myView.findViewById(R.id.mLine2);
		mLine[2] = myView.findViewById(R.id.mLine3);
		mLine[3] = myView.findViewById(R.id.mLine4);
		
		// Tabs 1 to 3 start dimmed so tab 0 looks selected, matching the initial index of 0.
		mClassifyName[1].setTextColor(0xa0ffffff);
		mClassifyName[2].setTextColor(0xa0ffffff);
		mClassifyName[3].setTextColor(0xa0ffffff);
		
		mLayout[0].setOnClickListener(onClick);
		mLayout[1].setOnClickListener(onClick);
		mLayout[2].setOnClickListener(onClick);
		mLayout[3].setOnClickListener(onClick);
		onInitListView();
		
		// The first load asks for page 1 with Constants.onceCount orders per page.
		onGetOrder(Constants.onceCount, 1);
	}
	
	private void onInitTopBar(){
		// The back button appears only when the fragment's arguments hold ShowBack = true. Missing
		// arguments or any error reading them leave it hidden.
		Boolean backflag = false;
		try {
			Bundle bundle = getArguments();
			if(bundle != null)
				backflag = getArguments().getBoolean("ShowBack", false);
		} catch (Exception e) {
			e.printStackTrace();
			backflag = false;
		}
		
		title_text = (TextView) (myView.findViewById(R.id.title_text));
		title_text.setText("仓库");
		title_text.setTextColor(getResources().getColor(R.color.text_white));
		left_button = (ImageButton) (myView.findViewById(R.id.left_button));
		
		if(!backflag)
			left_button.setVisibility(View.GONE);
		else{
			left_button.setBackgroundResource(R.drawable.back_greenbg_selector);
			left_button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Back closes the hosting activity rather than popping the fragment.
					getActivity().finish();
				}
			});
		}
		
		topBarBg = (RelativeLayout) (myView.findViewById(R.id.mTopLayout));
		topBarBg.setBackgroundColor(getResources().getColor(R.color.home_top));
	}

	private void onInitListView(){
		mListView = (ListView) (myView.findViewById(R.id.mListView));

		// Starts with no data. Rows arrive through onRefresh once the order list has loaded.
		mAdapter = new OrderWineAdapter1(myView.getContext(), null, 1);
		// Wires the fragment's delete handler into the adapter, which attaches it to its row
		// views.
		mAdapter.onClickDelete = this.onClickDelete;
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Each tab follows the same steps: re-highlight, then show its list. An empty list clears the
	 * adapter with onRefresh(null, 0) and shows a toast. Tapping the current tab does nothing.
	 */
	private OnClickListener onClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mLayout1:
				if(index != 0){
					onSetClassify(0);
					if(mData1.size() > 0)
					mAdapter.onRefresh(mData1, 0);
					else{
						mAdapter.onRefresh(null, 0);
						Toast.makeText(myView.getContext(), "没有未提取订单",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.mLayout2:
				if(index != 1){
					onSetClassify(1);
					if(mData2.size() > 0)
					mAdapter.onRefresh(mData2, 1);
					else{
						Toast.makeText(myView.getContext(), "没有已提取订单",
								Toast.LENGTH_SHORT).show();
						mAdapter.onRefresh(null, 0);
					}
				}
				break;
			case R.id.mLayout3:
				if(index != 2){
					onSetClassify(2);
					if(mData3.size() > 0)
					mAdapter.onRefresh(mData3, 2);
					else{
						Toast.makeText(myView.getContext(), "没有未付款订单",
								Toast.LENGTH_SHORT).show();
						mAdapter.onRefresh(null, 0);
					}
				}
				break;
			case R.id.mLayout4:
				if(index != 3){
					onSetClassify(3);
					if(mData4.size() > 0)
					mAdapter.onRefresh(mData4, 3);
					else{
						Toast.makeText(myView.getContext(), "没有已失效订单",
								Toast.LENGTH_SHORT).show();
						mAdapter.onRefresh(null, 0);
					}
				}
				break;
			}
		}
	};
	
	public OnClickListener onClickDelete = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The row view's tag carries the adapter's Holder. Its position is used as an index
			// into mData3, the list shown after onRefresh(mData3, 2).
			OrderWineAdapter1.Holder holder = (OrderWineAdapter1.Holder) v.getTag();
			if (holder != null) {
				deletePosition = holder.position;
				String order = mData3.get(holder.position).getOrder();
				onDeleteOrder(order);
			}
		}
	};

	/**
	 * Selected tab gets a white underline and opaque white text. Every other tab gets a grey line
	 * and translucent text.
	 */
	private void onSetClassify(int id) {
		for (int i = 0; i < 4; i++) {
			if (i == id){
				mLine[i].setBackgroundColor(0xffffffff);
				mClassifyName[i].setTextColor(0xffffffff);
			}
			else{
				mLine[i].setBackgroundColor(0xffcccccc);
				mClassifyName[i].setTextColor(0xa0ffffff);
			}
		}
		index = id;
	}

	/**
	 * The page index is sent under the key "count" and the user id comes from Constants.mAccount.
	 * The progress dialog opens after execute and is closed in CallbackUrl.
	 */
	private void onGetOrder(int pageSize, int pageIndex) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
		list.add(new BasicNameValuePair("count", String.valueOf(pageIndex)));
		list.add(new BasicNameValuePair("userId",Constants.mAccount));		

		String path = Constants.netAddr + Constants.orderList;
		HttpAsyncTask.HttpCallBack mCallback = new CallbackUrl();
		mAsyncTask = new HttpAsyncTask(myView.getContext(), path, list,
				mCallback, true);
		mAsyncTask.execute("");
		MyDialog_Progress.getInstance().showProgress(myView.getContext());
	}

	private class CallbackUrl implements HttpAsyncTask.HttpCallBack {

		@Override
		public void setResult(String result) {
			// Cancels and clears the finished task so the shared mAsyncTask field is free for the
			// next request.
			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			// "errorNet" and "errorData" are the HttpAsyncTask failure markers. Any other string
			// is parsed as JSON.
			if (!result.equals("errorNet") && !result.contentEquals("errorData")) {
				getOrderList(result);
				// After a load the adapter is filled only with the first tab's list. The other
				// tabs are shown when tapped.
				if (mData1.size()+mData2.size()+mData3.size()+mData4.size()>0) {
					if (mData1.size() > 0)
						mAdapter.onRefresh(mData1, 0);
					else
						Toast.makeText(myView.getContext(), "没有未提取订单", Toast.LENGTH_SHORT)
								.show();
				} else {
					Toast.makeText(myView.getContext(), "没有订单数据！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(myView.getContext(), "读取数据失败！",
						Toast.LENGTH_SHORT).show();
			}
			MyDialog_Progress.getInstance().dismissProgress();
		}
	}
	
	

	private void getOrderList(String result) {
		try {
			// Fresh lists replace the old ones before parsing. A reply that fails halfway leaves
			// only the orders parsed up to that point.
			mData1 = new ArrayList<OrderInfo>();
			mData2 = new ArrayList<OrderInfo>();
			mData3 = new ArrayList<OrderInfo>();
			mData4 = new ArrayList<OrderInfo>();

			JSONObject ret = new JSONObject(result);

			// org.json getters throw on a missing key, so a missing "Data" array or field jumps to
			// the catch block and stops the parse.
			JSONArray orderList = ret.getJSONArray("Data");
			 if (orderList != null) {
				for (int i = 0; i < orderList.length(); i++) {
					JSONObject orderObj = orderList.getJSONObject(i);
					if (orderObj != null) {
						OrderInfo order = new OrderInfo();						
						order.setOrder(orderObj.getString("OrderId"));

						order.setStatus(orderObj.getString("State"));
						order.setBuyTime(orderObj.getString("CreatTime"));
						order.setTakeAddress(orderObj.getString("TakeAddress"));
						order.setTakeTime(orderObj.getString("TakeTime"));
						// 订单中一条商品信息
						int number = 0;float  money = 0;
						JSONArray wineList = orderObj
								.getJSONArray("CommodityList");
						if (wineList != null) {
							
							ArrayList<WineInfo> wineArray = new ArrayList<WineInfo>();
							
							for (int j = 0; j < wineList.length(); j++) {
								JSONObject wineObj = wineList.getJSONObject(j);
							
								if (wineObj != null) {
									JSONObject commodity = wineObj.getJSONObject("Commodity");
									WineInfo wine = new WineInfo();
									if (commodity != null) {
										wine.setName(commodity.getString("Title"));
										wine.setOldPrice(commodity
												.getString("OldPrice"));
										wine.setNewPrice(commodity
												.getString("NewPrice"));
										wine.setBackPrice(commodity
												.getString("JiuQian"));
										
										wine.setColor(commodity
												.getString("Colour"));
										wine.setType(commodity
												.getString("Standard"));
										wine.setId(commodity
												.getString("Id"));
										
										wine.setCommercial(commodity
												.getString("Commercial"));
										
										String pic = commodity
												.getString("Images");
										// "Images" holds several picture paths joined by ';'. A
										// value with no ';' gives a one-element array.
										String[] bigPic = pic.split(";");
										wine.setBigPic(bigPic);
										
										wine.setNumber(wineObj.getInt("Quantity"));
										
										// Adds each line's NewPrice times its Quantity.
										// For example, lines priced 10.5 ×2 and 3 ×1 give number 3
										// and money "24.00".
										money += Float.valueOf(commodity.getString("NewPrice")) * wineObj.getInt("Quantity");
										number += wineObj.getInt("Quantity");
									}
									wineArray.add(wine);	
								}
							}
							// Quantities and money are set only when the order has a commodity
							// array. Items whose "Commodity" object is null still enter wineArray
							// without prices.
							order.setNumber(String.valueOf(number));
							order.setMoney(df.format(money));
							order.setmWineList(wineArray);
						}

						String status = orderObj
								.getString("State");

						// Status codes map to tabs: "1" to tab 0, "8" to tab 1, "5" to tab 2, and
						// "4" to tab 3. A null, "null" or any other code keeps the order out of
						// every tab.
						if (status == null || status.equals("null"))
							;
						else if (status
								.equals("1")) {
							mData1.add(order);
							// Runs after every add, so each label ends up showing its list's final
							// size. Labels of tabs that receive no order keep their earlier text.
							mNumber[0].setText(String.valueOf(mData1.size()));
						} else if (status
								.equals("8")) {
							mData2.add(order);
							mNumber[1].setText(String.valueOf(mData2.size()));
						} else if (status
								.equals("5")) {
							mData3.add(order);
							mNumber[2].setText(String.valueOf(mData3.size()));
						} else if (status
								.equals("4")) {
							mData4.add(order);
							mNumber[3].setText(String.valueOf(mData4.size()));
						}
					} 
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends only the order id. The list changes once CallbackDelete sees a reply without an error
	 * marker.
	 */
	private void onDeleteOrder(String order) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("orderId",order));		
		
		String path = Constants.netAddr + Constants.deleteorder;
		HttpAsyncTask.HttpCallBack mCallback = new CallbackDelete();
		mAsyncTask = new HttpAsyncTask(myView.getContext(), path, list,
				mCallback, true);
		mAsyncTask.execute("");
		MyDialog_Progress.getInstance().showProgress(myView.getContext());
	}

	private class CallbackDelete implements HttpAsyncTask.HttpCallBack {

		@Override
		public void setResult(String result) {
			// Same task release as in CallbackUrl, so a later load or delete can reuse mAsyncTask.
			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			if (!result.equals("errorNet") && !result.contentEquals("errorData")) {
				// Relies on deletePosition still pointing at the same row. Nothing on the shown
				// path changes mData3 between the click and this reply.
				mData3.remove(deletePosition);
				// Redraws the third tab's list as the shown list after the row is removed.
				mAdapter.onRefresh(mData3, 2);
				if (mData3 != null && mData3.size() > 0) {
					mNumber[2].setText(String.valueOf(mData3.size()));
				} else {
					// An empty list blanks the label instead of showing "0".
					mNumber[2].setText("");
				}
			} else {
				Toast.makeText(myView.getContext(), "删除订单失败！",
						Toast.LENGTH_SHORT).show();
			}
			// The dialog opened by onDeleteOrder is closed on both success and failure.
			MyDialog_Progress.getInstance().dismissProgress();
		}
	}
}
