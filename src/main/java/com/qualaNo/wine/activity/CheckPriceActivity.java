/*
 * Looks up a wine by scanned code and shows its details. onCreate and the right button start
 * CaptureActivity with request code 9. A result with code 10 and a "txm" extra is posted as "id",
 * with Constants.mAccount as "phone", to product.ashx. The callback parses the raw response and
 * picks one of two panels: the shop's own product (mIncludeOur, filled from the first "Data"
 * entry) or another source's summary with shop and eshop price lists (mIncludeOther). Every
 * failure path, including a cancelled scan, bad JSON or missing keys, ends in onScanError, which
 * hides the result area and shows a toast.
 */
package com.qualaNo.wine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.View.MyListView;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.HttpAsyncTask;
import com.qualaNo.wine.util.ToolImage;
import com.qualaNo.wine.util.WineApplication;
import com.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckPriceActivity extends BaseActivity {
	private ImageButton left_button, right_button;
	private MyListView mListView1, mListView2;
	private ImageView mImageView, mOtherView;
	private TextView mTvWineName, mTvPrice, mTvCentury, mTvArea, mTvChateau,
			mTvDescribe, mOtherName, mOtherPrice, mInfo1, mInfo2;
	private LinearLayout mLayout, mIncludeOur, mIncludeOther;
	/**
	 * mData1 holds physical-shop rows and mData2 holds online-shop rows; each map uses the keys
	 * "store" and "price" that the SimpleAdapters bind to R.id.store and R.id.price.
	 */
	private List<Map<String, Object>> mData1, mData2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = new Intent(this, CaptureActivity.class);
		// startActivityForResult returns at once, so the layout below is already set up before
		// onActivityResult delivers the scan.
		startActivityForResult(in, 9);
		setContentView(R.layout.activity_chech_price);
		onInitTopBar();
	}

	private void onInitTopBar() {
		left_button = (ImageButton) findViewById(R.id.left_button);
		left_button.setOnClickListener(mOnClick);
		left_button.setBackgroundResource(R.drawable.back_greenbg_selector);

		right_button = (ImageButton) findViewById(R.id.right_button);
		right_button.setOnClickListener(mOnClick);

		mLayout = (LinearLayout) findViewById(R.id.mLayout);
		mIncludeOur = (LinearLayout) findViewById(R.id.mIncludeOur);
		mIncludeOther = (LinearLayout) findViewById(R.id.mIncludeOther);
		mListView1 = (MyListView) findViewById(R.id.mListView1);
		mListView2 = (MyListView) findViewById(R.id.mListView2);
	}
	
	private void onInitControl(String picture, String name, String price, String country,
			String area, String chateau, String describe) {
		// Shows the own-product panel and hides the other one, so a rescan that switches source
		// never leaves both panels visible.
		mLayout.setVisibility(View.VISIBLE);
		mIncludeOur.setVisibility(View.VISIBLE);
		mIncludeOther.setVisibility(View.GONE);
		
		mImageView = (ImageView) findViewById(R.id.mImageView);
		// picture is a bare file name placed under /UpFiles/; ic_launcher fills all three
		// placeholder slots.
		String url = Constants.netAddr + "/UpFiles/" + picture;
		WineApplication.imageLoader.displayImage(url, mImageView, ToolImage.getFadeOptions(R.drawable.ic_launcher,
				R.drawable.ic_launcher, R.drawable.ic_launcher));
		
		mTvWineName = (TextView) findViewById(R.id.mTvWineName);
		mTvPrice = (TextView) findViewById(R.id.mTvPrice);
		mTvCentury = (TextView) findViewById(R.id.mTvCentury);
		mTvArea = (TextView) findViewById(R.id.mTvArea);
		mTvChateau = (TextView) findViewById(R.id.mTvChateau);
		mTvDescribe = (TextView) findViewById(R.id.mTvDescribe);
		
		// For price "128", the number is drawn in one colour and the currency suffix in another.
		String priceHtml = "<font color=#600107>" + price + "</font><font color=#333333>元</font>";
		
		mTvWineName.setText(name);
		mTvPrice.setText(Html.fromHtml(priceHtml));
		mTvCentury.setText(country);
		mTvArea.setText(area);
		mTvChateau.setText(chateau);
		// The description is parsed as HTML, so markup in Content is rendered rather than shown as
		// text.
		mTvDescribe.setText(Html.fromHtml(describe));
		
	}

	private View.OnClickListener mOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:
				finish();
				break;
			case R.id.right_button:
				Intent in = new Intent(CheckPriceActivity.this,
						CaptureActivity.class);
				// Rescans with the same request code 9, so the result goes through the same
				// onActivityResult path.
				startActivityForResult(in, 9);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels a request still in flight, so its callback does not touch views after the
		// activity is gone.
		if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
			mAsyncTask.cancel(true);
			mAsyncTask = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 9 with result 10 is accepted; any other pair, such as backing out of the
		// scanner, shows the error toast.
		if (requestCode == 9 && resultCode == 10) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String code = bundle.getString("txm");
					onGetProduct(code, Constants.mAccount);
				} else {
					onScanError();
				}

			} else {
				onScanError();
			}
		} else {
			onScanError();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void onGetProduct(String id, String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));		
		params.add(new BasicNameValuePair("phone", phone));
		
		String url = Constants.netAddr + "/api/product.ashx";
		HttpAsyncTask.HttpCallBack callback = new CallbackProduct();
		mAsyncTask = new HttpAsyncTask(this, url, params, callback, true);
		mAsyncTask.execute("");
	}
	
	private class CallbackProduct implements HttpAsyncTask.HttpCallBack {

		@Override
		public void setResult(String result) {
			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}

			// A network or data sentinel is treated the same as a failed scan.
			if (result.equals("errorNet") || result.contentEquals("errorData")) {
				onScanError();
			} else {
				try {
					JSONObject obAll = new JSONObject(result);
					// The branch is chosen by searching the raw text, not by parsed keys:
					// {"error_code":0,"result":{"summary":{...}}} goes to onDataOther, while
					// {"Data":[...]} goes to onDataOur.
					if (result.indexOf("error_code") != -1 && result.indexOf("summary") != -1) {
						JSONObject ob = obAll.getJSONObject("result");
						// org.json throws on a missing key instead of returning null, so an absent
						// "result" or "Data" ends in the catch and onScanError.
						if (ob != null) {
							onDataOther(ob);
						}						
					} else {
						JSONArray ob = obAll.getJSONArray("Data");
						if (ob != null) {
							onDataOur(ob);
						}
					}				
				} catch (Exception e) {
					e.printStackTrace();
					onScanError();
				}
			}
		}

	}
	
	/**
	 * Only the first array element is used; an empty array throws and falls through to
	 * onScanError.
	 */
	private void onDataOur(JSONArray object) {
		try {
			JSONObject ob = object.getJSONObject(0);
			String title = ob.getString("title");
			String Price = ob.getString("Price");
			String GuoJia = ob.getString("GuoJia");
			String ChanQu = ob.getString("ChanQu");
			String JiuZhuang = ob.getString("JiuZhuang");
			String Content = ob.getString("Content");
			String picture = ob.getString("Pic");
			onInitControl(picture, title, Price, GuoJia, ChanQu, JiuZhuang, Content);
		} catch (Exception e) {
			e.printStackTrace();
			onScanError();
		}
	}
	
	private void onDataOther(JSONObject object) {
		// The panels are switched before parsing, so a failure part-way through hides everything
		// through onScanError.
		mLayout.setVisibility(View.VISIBLE);
		mIncludeOur.setVisibility(View.GONE);
		mIncludeOther.setVisibility(View.VISIBLE);
		try {
			JSONObject ob = object.getJSONObject("summary");
			String title = ob.getString("name");
			String Price = ob.getString("interval");
			String picture = ob.getString("imgurl");
			mOtherView = (ImageView) findViewById(R.id.mOtherView);
			// imgurl is used as a full URL, unlike the own-product image, which gets netAddr +
			// "/UpFiles/" in front.
			if (picture != null && picture.length() > 0) {
				mOtherView.setVisibility(View.VISIBLE);
				WineApplication.imageLoader.displayImage(picture, mOtherView, ToolImage.getFadeOptions(R.drawable.ic_launcher,
						R.drawable.ic_launcher, R.drawable.ic_launcher));
			} else {
				mOtherView.setVisibility(View.GONE);
			}
				
			mOtherName = (TextView) findViewById(R.id.mOtherName);
			mOtherPrice = (TextView) findViewById(R.id.mOtherPrice);		
			
			mOtherName.setText(title);
			mOtherPrice.setText("价格区间：" + Price); 
			
			mInfo1 = (TextView) findViewById(R.id.mInfo1);
			mInfo2 = (TextView) findViewById(R.id.mInfo2);
			JSONArray shop = object.getJSONArray("shop");
			mData1 = new ArrayList<Map<String,Object>>();
			// The adapter below is set even when the list is empty, which clears rows left from a
			// previous scan; the mInfo1 header is hidden in that case.
			if (shop != null && shop.length() > 0) {
				mInfo1.setVisibility(View.VISIBLE);
				for (int i = 0; i < shop.length(); i++) {
					JSONObject obShop = shop.getJSONObject(i);
					String store = obShop.getString("shopname");
					String price = obShop.getString("price");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("store", store);
					// A price of "99" is shown as "价格：￥99".
					map.put("price", "价格：￥" + price);
					mData1.add(map);
				}
				
			} else {
				mInfo1.setVisibility(View.GONE);
			}
			SimpleAdapter adapter1 = new SimpleAdapter(this, mData1,
					R.layout.in_mylist_item, new String[] { "store", "price" },
					new int[] { R.id.store, R.id.price });
			mListView1.setAdapter(adapter1);
			
			// "eshop" is required just like "shop"; if it is missing, the exception discards the
			// whole panel even after the shop list is filled.
			JSONArray eshop = object.getJSONArray("eshop");
			mData2 = new ArrayList<Map<String,Object>>();
			if (eshop != null && eshop.length() > 0) {
				mInfo2.setVisibility(View.VISIBLE);
				for (int i = 0; i < eshop.length(); i++) {
					JSONObject obE = eshop.getJSONObject(i);
					String store = obE.getString("shopname");
					String price = obE.getString("price");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("store", store);
					map.put("price", "价格：￥" + price);
					mData2.add(map);
				}				
			} else {
				mInfo2.setVisibility(View.GONE);
			}
			SimpleAdapter adapter2 = new SimpleAdapter(this, mData2,
					R.layout.in_mylist_item, new String[] { "store", "price" },
					new int[] { R.id.store, R.id.price });
			mListView2.setAdapter(adapter2);
			
		} catch (Exception e) {
			e.printStackTrace();
			onScanError();
		}
	}
	
	private void onScanError() {
		// Hides only the result area, so the top bar and its rescan button stay usable.
		mLayout.setVisibility(View.GONE);
		Toast.makeText(this, "没有查询到酒品信息！", Toast.LENGTH_SHORT).show();
	}
}
