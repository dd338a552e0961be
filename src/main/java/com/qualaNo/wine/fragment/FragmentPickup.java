/*
 * Shows the user's pickup orders with a map of pickup stores, using the Baidu map and location
 * SDK. Creating the view starts a location client, and the first fix centres the map and requests
 * the order list. That reply starts a chain on one shared callback: orders, then the selected
 * order's QR code, then that order's stores, each drawn as a marker. mTaskStep records which reply
 * is awaited, so the three requests run one after another and never overlap. Tapping an order in
 * the horizontal list restarts the QR-and-store part of the chain for that order.
 */
package com.qualaNo.wine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.qualaNo.wine.R;
import com.qualaNo.wine.View.HorizontalListView;
import com.qualaNo.wine.View.MyDialog_Progress;
import com.qualaNo.wine.View.MyDialog_Text;
import com.qualaNo.wine.activity.StoreActivity;
import com.qualaNo.wine.adapter.FragmentPickupAdapter;
import com.qualaNo.wine.bean.OrderInfo;
import com.qualaNo.wine.bean.StoreInfo;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all request, map and selection state in fields that the lifecycle methods, listeners and
 * the shared HTTP callback read and write.
 */
public class FragmentPickup extends BaseFragment {

	// 顶部工具条控件
	private TextView title_text;
	private ImageButton left_button;
	// 订单横向滚动条
	private HorizontalListView mListView;
	private FragmentPickupAdapter mAdapter;
	/**
	 * Rebuilt on each order-list reply and holds only orders whose State is "1".
	 */
	private ArrayList<OrderInfo> mOrderData;// 订单列表
	private RelativeLayout topBarBg;
	private View myView;
	// 订单详情布局
	private ImageView twoCode;// 二维码
	private TextView mTvOrder;// 订单编号
	private TextView tv2;// 返回订单详情
	private TextView tv3;// 商品列表

	// 百度相关控件
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	// 覆盖层
	private InfoWindow mInfoWindow;
	private BitmapDescriptor mBmpDescriptor;
	/**
	 * Parallel to mStoreData: mMarker[i] is the marker for store i, and marker clicks find their
	 * store by matching identity here.
	 */
	private Marker[] mMarker;
	private ArrayList<StoreInfo> mStoreData;
	/**
	 * Updated on every location fix and sent with the store query; the store request only runs
	 * after the first fix, because the whole chain starts from that fix.
	 */
	private Double mLatitude;
	private Double mLongitude;
	// 定位
	private LocationClient mLocClient;
	/**
	 * Both flags are reset in initView, so a rebuilt view recentres the map and requests orders
	 * again.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	boolean isFirstRequest = true;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Index into mOrderData shared by the order refresh, the QR callback and the goods-list
	 * dialog, so it must stay below the list size.
	 */
	private int mSelectOrder = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.fragment_pickup, null);
		initView();
		return myView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The map comes last because starting the location client can lead to a fix callback that
	 * writes to mTvOrder and twoCode, so those views must already be found.
	 */
	private void initView() {
		isFirstLoc = true;
		isFirstRequest = true;
		onInitTopBar();
		onInitControl();
		onInitMapView();
	}

	private void onInitControl() {
		twoCode = (ImageView) myView.findViewById(R.id.twoCode);
		mTvOrder = (TextView) myView.findViewById(R.id.mTvOrder);
		tv2 = (TextView) myView.findViewById(R.id.tv2);
		tv3 = (TextView) myView.findViewById(R.id.tv3);
		tv2.setOnClickListener(mOnClick);
		tv3.setOnClickListener(mOnClick);
	}

	private void onInitTopBar() {
		title_text = (TextView) myView.findViewById(R.id.title_text);
		title_text.setText("提吧");
		title_text.setTextColor(getResources().getColor(R.color.text_white));
		left_button = (ImageButton) myView.findViewById(R.id.left_button);
		left_button.setVisibility(View.GONE);
		topBarBg = (RelativeLayout) myView.findViewById(R.id.mTopLayout);
		topBarBg.setBackgroundColor(getResources().getColor(R.color.home_top));
	}

	private void onInitMapView() {
		mMapView = (MapView) myView.findViewById(R.id.mMapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化（视图重建时先停掉旧的定位）
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The scan span is in milliseconds, so 600000 asks for a fix every 10 minutes; later fixes
		// only move the location dot and update the coordinates.
		option.setScanSpan(600000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Redraws one marker per store in mStoreData; mStoreData must be non-null, and the callback
	 * only calls this with a non-empty list.
	 */
	public void initOverlay() {
		// mBmpDescriptor is only set after an earlier run, so old markers and the old icon are
		// cleared only when there is something to replace.
		if (mBmpDescriptor != null) {
			mBmpDescriptor.recycle();
			mBaiduMap.clear();
		}
		if (mMarker != null) {
			mMarker.clone();
		}
		int storeCount = mStoreData.size();
		mMarker = new Marker[storeCount];
		mBmpDescriptor = BitmapDescriptorFactory
				.fromResource(R.drawable.map_icon);
		for (int i = 0; i < storeCount; ++i) {
			StoreInfo store = mStoreData.get(i);
			LatLng ll = new LatLng(store.getLatitude(), store.getLongitude());
			OverlayOptions oo = new MarkerOptions().position(ll)
					.icon(mBmpDescriptor).zIndex(i);
			mMarker[i] = (Marker) mBaiduMap.addOverlay(oo);
		}
		// Setting the listener again on each redraw replaces the previous one, so clicks always
		// search the current arrays.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Button button = new Button(myView.getContext());
				button.setBackgroundResource(R.drawable.map_popwin);
				button.setTextSize(13);
				button.setTextColor(0xff333333);

				if (mStoreData != null) {
					for (int i = 0; i < mStoreData.size(); ++i) {
						// Compares references, so only markers from the current mMarker array
						// match; the loop keeps going after a match.
						if (marker == mMarker[i]) {

							String showInfo = "";
							String storeName = mStoreData.get(i).getStoreName();
							String address = mStoreData.get(i).getAddress();
							String phone = mStoreData.get(i).getPhone();

							showInfo += storeName + "\n";
							showInfo += "电话：" + phone + "\n";
							showInfo += "地址：" + address;
							button.setText(showInfo);
							// The tag carries the store index, so the button's click handler can
							// find the same store later when it builds the StoreActivity intent.
							button.setTag(i);
							button.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (v != null) {

										Intent intent = new Intent(myView
												.getContext(),
												StoreActivity.class);
										// 启动提货点详情页面
										int select = (Integer) v.getTag();
										intent.putExtra("StoreName",
												mStoreData.get(select)
														.getStoreName());
										intent.putExtra("StoreId",
												mStoreData.get(select)
														.getStoreId());
										intent.putExtra("Address",
												mStoreData.get(select)
														.getAddress());
										intent.putExtra("Phone", mStoreData
												.get(select).getPhone());
										intent.putExtra("CommercialImg",
												mStoreData.get(select)
														.getCommercialImg());
										startActivity(intent);
									}
								}
							});
							LatLng ll = marker.getPosition();
							// 为了让popWindow显示在图标上面
							mInfoWindow = new InfoWindow(button, ll, -47);
							// 显示InfoWindow
							mBaiduMap.showInfoWindow(mInfoWindow);
						}
					}
					// Both branches return false, whether or not a store matched.
					return false;
				} else {
					return false;
				}
			}
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// Tapping an empty part of the map closes any open store popup.
				mBaiduMap.hideInfoWindow();
			}

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
		});
	}

	/**
	 * Stops location and destroys the map view; setting mMapView to null makes a late location
	 * callback return early and makes onPause and onResume skip the map.
	 */
	@Override
	public void onDestroy() {
		// 停止定位
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient = null;
		}
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
		if (mBmpDescriptor != null) {
			mBmpDescriptor.recycle();
		}
	}

	@Override
	public void onPause() {
		// Passes the fragment lifecycle on to the MapView; the null check covers calls after
		// onDestroy.
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	/**
	 * 初始化列表
	 */
	private void onInitListView() {
		// Called after every successful order reply, so each load gets a new adapter over the
		// current mOrderData.
		mListView = (HorizontalListView) myView.findViewById(R.id.mListView);
		mAdapter = new FragmentPickupAdapter(myView.getContext(), mOrderData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The tapped position indexes mOrderData, and a progress dialog is shown because
				// this refresh starts on its own.
				if (mOrderData != null && mOrderData.size() > 0)
					onRefreshOrder(position, true);
			}
		});
	}

	/**
	 * 获取订单列表
	 * 
	 * @param pageSize
	 * @param pageIndex
	 */
	private void onGetOrder(int pageSize, int pageIndex) {
		// Step 0 tells the shared callback to parse an order list; because mTaskStep is a single
		// field, a new request must not start while another is still waiting.
		mTaskStep = 0;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// "pagesize" carries pageSize and "count" carries pageIndex, matching the field names the
		// server expects.
		params.add(new BasicNameValuePair("pagesize", String
				.valueOf(pageSize)));
		params.add(new BasicNameValuePair("count", String.valueOf(pageIndex)));
		params.add(new BasicNameValuePair("userId", Constants.mAccount));
		String url = Constants.netAddr + Constants.orderList;
		CallbackUrl callBack = new CallbackUrl();
		mAsyncTask = new HttpAsyncTask(myView.getContext(), url, params,
				callBack, true);
		mAsyncTask.execute("");
		// The dialog opened here stays up through the QR and store steps, and it closes on an
		// error, on an empty order list, or after the store reply.
		MyDialog_Progress.getInstance().showProgress(myView.getContext());
	}

	/**
	 * 查询提货点信息
	 * 
	 * @param pageSize
	 * @param pageIndex
	 * @param orderId
	 */
	private void onGetStore(int pageSize, int pageIndex, String orderId) {
		// Step 1 opens no dialog of its own, since it always follows a QR step while a dialog is
		// already showing.
		mTaskStep = 1;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pagesize", String
				.valueOf(pageSize)));
		params.add(new BasicNameValuePair("count", String.valueOf(pageIndex)));
		params.add(new BasicNameValuePair("lat", String.valueOf(mLatitude)));
		params.add(new BasicNameValuePair("lng", String.valueOf(mLongitude)));
		params.add(new BasicNameValuePair("orderId", orderId));
		String url = Constants.netAddr + Constants.TBList;
		CallbackUrl callBack = new CallbackUrl();
		mAsyncTask = new HttpAsyncTask(myView.getContext(), url, params,
				callBack, true);
		mAsyncTask.execute("");
	}

	/**
	 * 获取二维码
	 * 
	 * @param orderId
	 */
	private void onGetQRCode(String orderId) {
		// Step 2; its reply always goes on to request the stores for the same selected order.
		mTaskStep = 2;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("OrderId", orderId));
		String url = Constants.netAddr + Constants.GetQRCode;
		CallbackUrl callBack = new CallbackUrl();
		mAsyncTask = new HttpAsyncTask(myView.getContext(), url, params,
				callBack, false);
		mAsyncTask.execute("");
	}

	/**
	 * Selects an order, shows its number and starts the QR-then-stores chain; show is false when
	 * called from the order reply, because its dialog is already open.
	 */
	private void onRefreshOrder(int select, Boolean show) {
		mSelectOrder = select;
		String order = mOrderData.get(mSelectOrder).getOrder();
		mTvOrder.setText("订单号：\n" + order);
		onGetQRCode(order);// 获取提货二维码
		if (show == true)
			MyDialog_Progress.getInstance().showProgress(myView.getContext());
	}

	/**
	 * 解析订单列表json
	 * 
	 * @param result
	 */
	private void getOrderList(String result) {
		// Any JSON or number error is caught after mOrderData has been replaced, so the list keeps
		// only the orders added before the failure.
		try {
			mOrderData = new ArrayList<OrderInfo>();
			JSONObject ret = new JSONObject(result);
			JSONArray orderList = ret.getJSONArray("Data");
			if (orderList != null) {
				for (int i = 0; i < orderList.length(); ++i) {
					JSONObject orderObj = orderList.getJSONObject(i);
					if (orderObj != null) {
						OrderInfo order = new OrderInfo();
						order.setOrder(orderObj.getString("OrderId"));
						order.setStatus(orderObj.getString("State"));
						order.setBuyTime(orderObj.getString("CreatTime"));
						JSONArray wineList = orderObj
								.getJSONArray("CommodityList");
						int num = 0;
						float money = 0;
						if (wineList != null) {
							ArrayList<WineInfo> wineArray = new ArrayList<WineInfo>();
							for (int j = 0; j < wineList.length(); ++j) {

								JSONObject wineObj = wineList
										.getJSONObject(j);
								if (wineObj != null) {
									// 加入订单中的商品
									JSONObject commodity = wineObj
											.getJSONObject("Commodity");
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
										wine.setId(commodity.getString("Id"));
										wine.setCommercial(commodity
												.getString("Commercial"));

										String pic = commodity
												.getString("Images");

										// The Images value is split on ';', so "a.jpg;b.jpg" gives
										// a two-element picture array.
										String[] bigPic = pic.split(";");
										wine.setBigPic(bigPic);

										wine.setNumber(wineObj
												.getInt("Quantity"));

										// money adds each commodity's NewPrice times its Quantity,
										// and num adds the quantities. Example: items at 10 × 3 and
										// 5 × 1 give num 4 and money 35.0.
										money += Float.valueOf(commodity
												.getString("NewPrice")) * wineObj.getInt("Quantity");
										num += wineObj.getInt("Quantity");
									}

									wineArray.add(wine);
								}
							}
							// 定义订单信息
							order.setNumber(String.valueOf(num));
							order.setMoney(String.valueOf(money));

							order.setmWineList(wineArray);
						}

						// Only orders whose State is exactly "1" are kept; the null and "null"
						// checks are covered by the equals("1") test.
						String state = orderObj.getString("State");
						if (state != null && !state.equals("null")
								&& state.equals("1"))
							mOrderData.add(order);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取回传数据结果
	 */
	private class CallbackUrl implements HttpAsyncTask.HttpCallBack {
		@Override
		public void setResult(String result) {
			// The finished task is cancelled and cleared before dispatch, so the next step can set
			// mAsyncTask to its own new task.
			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}

			// Either error marker ends the chain at the current step and closes the progress
			// dialog.
			if (result.equals("errorNet") == true
					|| result.contentEquals("errorData") == true) {
				Toast.makeText(myView.getContext(), "读取数据失败！",
						Toast.LENGTH_SHORT).show();
				MyDialog_Progress.getInstance().dismissProgress();
			} else if (mTaskStep == 0) {
				getOrderList(result);
				// A non-empty list is shown and order 0 is selected, which starts the QR request
				// and then the store request.
				if (mOrderData != null && mOrderData.size() > 0) {
					onInitListView();
					onRefreshOrder(0, false);
				} else {
					Toast.makeText(myView.getContext(), "没有未提取订单！",
							Toast.LENGTH_SHORT).show();
					MyDialog_Progress.getInstance().dismissProgress();
				}
			} else if (mTaskStep == 1) {
				mStoreData = GetJsonData.getInstance().getStoreInfo(result);
				if (mStoreData != null && mStoreData.size() > 0) {
					initOverlay();
				} else {
					// Clears the map so that markers from the previously selected order do not
					// stay on screen.
					mBaiduMap.clear(); // 不留上一个订单的提货点
					Toast.makeText(myView.getContext(), "读取提货点数据失败！",
							Toast.LENGTH_SHORT).show();
				}
				MyDialog_Progress.getInstance().dismissProgress();
			} else if (mTaskStep == 2) {
				// The QR value is a path on the server, and the full URL is netAddr + "/" + path;
				// the same drawable is passed for all three image-loading states.
				String qrCode = GetJsonData.getInstance().getQRCode(result);
				if (qrCode != null && !qrCode.equals("null")
						&& !qrCode.isEmpty()) {
					String url = Constants.netAddr + "/" + qrCode;
					WineApplication.imageLoader.displayImage(url, twoCode,
							ToolImage.getFadeOptions(R.drawable.order_erweima,
									R.drawable.order_erweima,
									R.drawable.order_erweima));
				}
				// The store request is sent whether or not a QR code came back, always page 1 with
				// onceCount rows.
				String order = mOrderData.get(mSelectOrder).getOrder();
				onGetStore(Constants.onceCount, 1, order);// 获取提货点
			}
		}
	}

	/**
	 * 定位监听，首次定位时移动地图并请求订单列表
	 * 
	 * @ClassName: MyLocationListenner
	 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Each fix moves the my-location dot (with a fixed direction of 100) and stores the
		 * coordinates for the next store query.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 地图定位初始化
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			// Only the first fix centres the map and requests orders, and isFirstRequest makes
			// sure the order request is sent only once per view.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				if (isFirstRequest) {
					isFirstRequest = false;
					onGetOrder(Constants.onceCount, 1);
				}
			}
		}
	}

	/**
	 * 按钮响应事件
	 */
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// tv2 reloads the QR code and stores for the current order; tv3 shows its goods in a
			// text dialog.
			switch (v.getId()) {
			case R.id.tv2:
				if (mOrderData != null && mOrderData.size() > 0) {
					onRefreshOrder(mSelectOrder, true);
				}
				break;
			case R.id.tv3:
				if (mOrderData != null && mOrderData.size() > 0) {
					// Builds HTML: with two goods, the header is followed by two lines, each made
					// of the name, four non-breaking spaces, the count and "支".
					String comm = "商品列表<br>";
					String space = "&nbsp;&nbsp;&nbsp;&nbsp;";
					int num = mOrderData.get(mSelectOrder).getmWineList()
							.size();
					for (int i = 0; i < num; ++i) {
						WineInfo temp = mOrderData.get(mSelectOrder)
								.getmWineList().get(i);
						String one = temp.getName() + space
								+ temp.getNumber() + "支";
						comm += "<br>" + one;
					}
					dialogCallBack callBack = new dialogCallBack();
					MyDialog_Text myDialog = new MyDialog_Text(
							myView.getContext(), comm, "确定", null, callBack);
					myDialog.show();
				}
				break;
			}
		}
	};

	/**
	 * Receives the goods dialog's result and does nothing with it.
	 */
	public class dialogCallBack implements MyDialog_Text.DialogTextCallBack {

		@Override
		public void setResult(String result) {
		}

	}
}
