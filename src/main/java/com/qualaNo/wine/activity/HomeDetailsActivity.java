/*
 * Shows one product passed in through the intent, with its image, prices and a web page of
 * details, and lets a signed-in user favourite it, add a chosen quantity to the cart, open a cart
 * dialog or go to order confirmation. Network calls go through HttpAsyncTask with a callback
 * class. CallbackUrl handles favouriting and add-to-cart, told apart by mTaskStep, and
 * CallbackCart rebuilds the cart list. mWineList and mIsChecked are filled by CallbackCart and
 * kept the same length, so index i names the same item in both; the bottom totals, the cart dialog
 * and onTaskShopping all read them. A user id equal to Constants.mDefaultId is treated as not
 * signed in, and cart, buy and favourite actions then open LoginActivity.
 */
package com.qualaNo.wine.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.View.MyDialog_Cart;
import com.qualaNo.wine.bean.WineInfo;
import com.qualaNo.wine.controller.SysApplication;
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

public class HomeDetailsActivity extends BaseActivity{
	private ImageButton left_button;
	private TextView right_text;
	private TextView title_text;
	private RelativeLayout topBarBg;
	private RelativeLayout mHomeLayout;
	private ImageView mImageView;
	private TextView mWineDescribe;
	private TextView mTvPrice1;
	private TextView mTvPrice2;
	private TextView mTvBack1;
	private TextView mTvAddCart;
	private TextView mCartAdd;
	private TextView mCartNum;
	private TextView mCartDec;
	private TextView mTvBuy;
	private ImageButton mBottomIcon;
	private TextView mBottomNum;
	private TextView mTvAllMoney;
	private TextView mTvFreeMoney;
	private WineInfo mWine;
	private Boolean IsAddBrowse=false;					//确定是否有添加浏览记录
	/**
	 * Quantity for the next add-to-cart; it starts at 1 and the minus button never takes it below
	 * 1.
	 */
	private int mNumber=1;
	private WebView mWineDetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_details);
		// When the intent has no wineInfo extra this is null, and the activity closes at once with
		// a toast.
		mWine = (WineInfo) getIntent().getSerializableExtra("wineInfo");
		IsAddBrowse = getIntent().getBooleanExtra("addBrowse", false);
		IsAddBrowse=false;
		if(mWine==null){
			Toast.makeText(HomeDetailsActivity.this, "不存在此商品", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			SysApplication.getInstance().addSubActivity(this);
			onInitTopBar();			//初始化顶部topbar
			onInitControl();
			// The cart is only fetched for a signed-in user; until a fetch succeeds, mWineList and
			// mIsChecked stay null.
			if(!Constants.mUserId.equals(Constants.mDefaultId)){
				onGetShoppingCartList(Constants.onceCount, 1);		//初始化购物车列表
			}
		}
	}
	
	//初始化顶部topbar
	private void onInitTopBar(){
		title_text=(TextView)findViewById(R.id.title_text);
		title_text.setText("商品详情");
		title_text.setTextColor(getResources().getColor(R.color.text_white));
		left_button=(ImageButton)findViewById(R.id.left_button);
		left_button.setOnClickListener(mOnClickListener);
		left_button.setBackgroundResource(R.drawable.back_greenbg_selector);
		right_text=(TextView)findViewById(R.id.right_text);
		right_text.setOnClickListener(mOnClickListener);
		right_text.setVisibility(View.VISIBLE);
		topBarBg=(RelativeLayout)findViewById(R.id.mTopLayout);
		topBarBg.setBackgroundColor(getResources().getColor(R.color.home_top));
	}
	
	private void onInitControl(){
		//初始化商品信息相关的控件
		mHomeLayout = (RelativeLayout)findViewById(R.id.mHomeLayout);
		mImageView = (ImageView)findViewById(R.id.mImageView);
		mWineDescribe = (TextView)findViewById(R.id.mWineDescribe);
	    mTvPrice1 = (TextView)findViewById(R.id.mTvPrice1);
	    mTvPrice2 = (TextView)findViewById(R.id.mTvPrice2);
		mTvBack1 = (TextView)findViewById(R.id.mTvBack1);
		mTvAddCart= (TextView)findViewById(R.id.mTvAddCart);
		mCartAdd= (TextView)findViewById(R.id.mCartAdd);
		mCartNum= (TextView)findViewById(R.id.mCartNum);
		mCartDec= (TextView)findViewById(R.id.mCartDec);
		mTvBuy = (TextView)findViewById(R.id.mTvBuy);
		//添加删除线
		mTvPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		//底部console布局中的控件
		mTvAllMoney = (TextView)findViewById(R.id.mTvAllMoney);
		mTvFreeMoney = (TextView)findViewById(R.id.mTvFreeMoney);
		mBottomIcon = (ImageButton)findViewById(R.id.mBottomIcon);
		mBottomIcon.setClickable(true);
		mBottomNum = (TextView)findViewById(R.id.mBottomNum);
		mTvAddCart.setOnClickListener(mOnClickListener);
		mCartAdd.setOnClickListener(mOnClickListener);
		mCartDec.setOnClickListener(mOnClickListener);
		mBottomIcon.setOnClickListener(mOnClickListener);
		//商品详情相关控件
		mWineDetail = (WebView) findViewById(R.id.mWineDetail);
		//购买button响应事件
		mTvBuy.setOnClickListener(mOnClickListener);
		// onInitData must run after the views above are looked up, since it writes into them.
		onInitData();
		if(IsAddBrowse){
			onAddBrowse();
		}else{
			mBottomNum.setVisibility(View.GONE);
			// With no browse record the bottom bar starts empty; CallbackCart replaces these
			// values once the cart arrives.
			mTvAllMoney.setText("￥ 0");
			mTvFreeMoney.setText("省钱 ￥ 0");
		}
		onInitWebView();
	}
	
	//初始化界面数据
	private void onInitData(){
		mWineDescribe.setText(mWine.getName());
		mTvPrice1.setText(mWine.getNewPrice());
		mTvPrice2.setText(mWine.getOldPrice());
		mTvBack1.setText(mWine.getBackPrice());
		// Only the first bigPic entry is shown; its path is appended to netAddr after a '/'.
		String url=Constants.netAddr+"/"+mWine.getBigPic()[0];
		// default_image is the placeholder while loading; ic_launcher is used when the address is
		// empty or the load fails.
		WineApplication.imageLoader.displayImage(url, mImageView, ToolImage.getFadeOptions(R.drawable.default_image, R.drawable.ic_launcher, R.drawable.ic_launcher));		//加载远程网络图片
	}
	
	private View.OnClickListener mOnClickListener=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:				//返回上一级
				finish();
				break;
			case R.id.right_text:
				// Favouriting needs a signed-in user; otherwise the login screen opens and the
				// method returns before any request is sent.
				if(Constants.mUserId.equals(Constants.mDefaultId)){
					startActivity(new Intent(HomeDetailsActivity.this, LoginActivity.class));
					Toast.makeText(HomeDetailsActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
					return ;
				}
				onTaskCollect();
				break;
			case R.id.mTvAddCart:			//加入购物车
				if(Constants.mUserId.equals(Constants.mDefaultId)){
					startActivity(new Intent(HomeDetailsActivity.this, LoginActivity.class));
					Toast.makeText(HomeDetailsActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				}else{
					// Sends the current quantity; the answer reaches CallbackUrl with mTaskStep 1,
					// which on success reloads the cart and shows the confirmation popup.
					onTaskCart(mNumber);
					mCartNum.setText(String.valueOf(mNumber));
				}
				break;
			case R.id.mTvBuy:				//购买商品
				if(Constants.mUserId.equals(Constants.mDefaultId)){
					startActivity(new Intent(HomeDetailsActivity.this, LoginActivity.class));
					Toast.makeText(HomeDetailsActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
					// Unlike the other login prompts, this one also closes the details screen.
					finish();
				}else{
					// mIsChecked is null until CallbackCart has loaded the cart, so a tap before
					// then does nothing; once it is loaded, every item is marked, so
					// onTaskShopping orders the whole cart.
					if(mIsChecked!=null){
						for(int i=0;i<mIsChecked.size();i++){
							mIsChecked.set(i, true);
						}
						onTaskShopping();
					}
				}
				break;
			case R.id.mCartAdd:
				mNumber += 1;
				mCartNum.setText(String.valueOf(mNumber));
				break;
			case R.id.mCartDec:
				// Keeps the quantity at 1 or more: from 2 it drops to 1, and at 1 the tap is
				// ignored.
				if(mNumber>=2){
					mNumber -= 1;
					mCartNum.setText(String.valueOf(mNumber));
				}
				break;	
			case R.id.mBottomIcon:				//弹出购物车对话框
				// Hands the dialog the current cart lists, a callback for its buy action and the
				// handler that updates the bottom totals.
				MyDialog_Cart dialog = new MyDialog_Cart(HomeDetailsActivity.this, mWineList, mIsChecked, new CartDialogCall(), handler);
				dialog.show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Handles what = 0 messages whose obj is "total#saved"; for example, "120.5#30" shows ￥ 120.5
	 * and 省钱 ￥ 30. Other codes and a null obj change nothing.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String price_string = (String) msg.obj;
				if(price_string!=null){
					String [] tmp = price_string.split("#");
					mTvAllMoney.setText("￥ "+tmp[0]);			//全部的钱
					mTvFreeMoney.setText("省钱 ￥ "+tmp[1]);		//省的钱	
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Builds the order from items whose mIsChecked entry is true and sums quantity × NewPrice; for
	 * example, 2 × 59.9 plus 1 × 30 gives 149.8. Only a positive total opens
	 * CartOrderConfirmActivity with the list and the float total; an empty selection or a zero
	 * total shows a toast instead.
	 */
	private void onTaskShopping(){
		if(!Constants.mUserId.equals(Constants.mDefaultId)){
			float mTotalPrice=0;
			ArrayList<WineInfo> wineList = new ArrayList<WineInfo>();
			for(int j=0;j<mIsChecked.size();j++){
				if(mIsChecked.get(j)){
					wineList.add(mWineList.get(j));
					float newprice = Float.valueOf(mWineList.get(j).getNewPrice());	
					mTotalPrice += mWineList.get(j).getNumber()*newprice;
				}
			}
			if(mTotalPrice>0){
				Intent intent = new Intent(HomeDetailsActivity.this, CartOrderConfirmActivity.class);
				intent.putExtra("wineList", wineList);
				intent.putExtra("totalPrice", mTotalPrice);
				startActivity(intent);	
			}else{
				Toast.makeText(HomeDetailsActivity.this, "请选择商品", Toast.LENGTH_SHORT).show();
			}
		}else{
			startActivity(new Intent(HomeDetailsActivity.this, LoginActivity.class));
			Toast.makeText(HomeDetailsActivity.this, "请先登录", Toast.LENGTH_SHORT).show();					
		}
	}
	
	/**dialog购物车回调用**/
    private class CartDialogCall implements MyDialog_Cart.DialogCartCallBack{

		@Override
		public void setResult(String resultCode) {
			// Only the dialog's "goToBuy" result acts; null or any other code is ignored.
			if(resultCode!=null && resultCode.equals("goToBuy")){					
				onTaskShopping();	
			}
		}
    	
    }
	
	//添加浏览记录
	private void onAddBrowse(){
		// Step 2 matches neither branch in CallbackUrl, so the browse request shows no toast
		// whatever its result.
		mTaskStep = 2;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("commodityid", mWine.getId()));			//商品id号
		params.add(new BasicNameValuePair("userid", Constants.mUserId));				//用户id号
		String mUrl = Constants.netAddr + Constants.Addbrowsing;
		HttpAsyncTask.HttpCallBack backHttpCallBack = new CallbackUrl();
		mAsyncTask = new HttpAsyncTask(this, mUrl, params, backHttpCallBack, true);
		mAsyncTask.execute("");
	}
	
	//添加商品收藏
	private void onTaskCollect(){
		// mTaskStep tells CallbackUrl which request answered; 0 marks favouriting.
		mTaskStep = 0;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("commodityid", mWine.getId()));			//商品id号
		params.add(new BasicNameValuePair("userid", Constants.mUserId));				//用户id号
		String mUrl = Constants.netAddr + Constants.Addcollect;
		HttpAsyncTask.HttpCallBack backHttpCallBack = new CallbackUrl();
		mAsyncTask = new HttpAsyncTask(this, mUrl, params, backHttpCallBack, true);
		mAsyncTask.execute("");
	}
	
	//添加商品到购物车
	private void onTaskCart(int mNumber){
		// Step 1 marks add-to-cart for CallbackUrl. The parameter shadows the field of the same
		// name, and the caller passes the field's value.
		mTaskStep = 1;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("commodityid", mWine.getId()));			//商品id号
		params.add(new BasicNameValuePair("commoditynumber", String.valueOf(mNumber)));		//商品数量
		params.add(new BasicNameValuePair("userid", Constants.mUserId));				//用户id号
		String mUrl = Constants.netAddr + Constants.Addshoppingcart;
		HttpAsyncTask.HttpCallBack backHttpCallBack = new CallbackUrl();
		mAsyncTask = new HttpAsyncTask(this, mUrl, params, backHttpCallBack, true);
		mAsyncTask.execute("");
	}
	
	//回调函数
	private class CallbackUrl implements HttpAsyncTask.HttpCallBack{
		@Override
		public void setResult(String result) {
			// All requests share mAsyncTask, so this clears it only when it holds the task that
			// just answered, never a newer request still running.
			if(mAsyncTask!=null && mAsyncTask.isDone()){
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			// errorNet and errorData are the failure strings; any other result counts as success,
			// whatever the body says.
			if(result.equals("errorNet")||result.contentEquals("errorData")){
				if(mTaskStep == 0){
					Toast.makeText(HomeDetailsActivity.this, "收藏失败！", Toast.LENGTH_SHORT).show();
				}else if (mTaskStep == 1) {
					Toast.makeText(HomeDetailsActivity.this, "加入购物车失败！", Toast.LENGTH_SHORT).show();
				}
			}else{
				if(mTaskStep == 0){
					Toast.makeText(HomeDetailsActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
				}else if (mTaskStep == 1) {
					// After a successful add, the cart is fetched again so the badge and totals
					// include the new item; this replaces mAsyncTask with the cart request.
					onGetShoppingCartList(Constants.onceCount, 1);		//初始化购物车列表
					onInitPopupWindow();
					Toast.makeText(HomeDetailsActivity.this, "加入购物车成功！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	private void onInitPopupWindow(){
		LayoutInflater layoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView=layoutInflater.inflate(R.layout.popwin_addcart, null);
		//创建PopupWindow实例
		final PopupWindow mPopWin = new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopWin.setFocusable(true);
		//显示PopupWindow
		mPopWin.showAtLocation(mHomeLayout, Gravity.CENTER, 0, 0);
		// 返回键关闭PopupWindow
		popupView.setFocusableInTouchMode(true);  
		popupView.setOnKeyListener(new View.OnKeyListener() {  
			@Override  
			public boolean onKey(View v, int keyCode, KeyEvent event) {  
				// Back closes only the popup and is consumed; other keys pass on.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mPopWin != null) {
						mPopWin.dismiss();  
					}
					return true;
				}
				return false;
			}  
		});
		//延时关闭
		popupView.postDelayed(new Runnable() {  
			@Override  
			public void run() {  
				mPopWin.dismiss();  
			} 
		}, 2000	);
	}
	
	/**购物车列表**/
	private ArrayList<WineInfo> mWineList;
	/**
	 * One flag per mWineList entry at the same index; true means the item is selected for
	 * ordering.
	 */
	private ArrayList<Boolean> mIsChecked;
	
	//获取购物车内所有商品信息
	private void onGetShoppingCartList(int pageSize, int pageIndex){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
		// The page number goes in the parameter named count; callers here always ask for page 1 of
		// Constants.onceCount items.
		params.add(new BasicNameValuePair("count", String.valueOf(pageIndex)));
		params.add(new BasicNameValuePair("userId", Constants.mUserId));
		String mUrl = Constants.netAddr + Constants.ShoppingCartList;
		HttpAsyncTask.HttpCallBack backHttpCallBack = new CallbackCart();
		mAsyncTask = new HttpAsyncTask(this, mUrl, params, backHttpCallBack, true);
		mAsyncTask.execute("");
	}
	
	//初始化购物车列表
	private class CallbackCart implements HttpAsyncTask.HttpCallBack {
		@Override
		public void setResult(String result) {
			if(mAsyncTask!=null && mAsyncTask.isDone()){
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			// Network and data failures leave the current cart lists and bottom bar unchanged.
			if(result.equals("errorNet")){
				
			}else if(result.contentEquals("errorData")){
				
			}else{
				try {
					// A body that is not JSON or has no Data array throws here and is caught
					// below, before mWineList is replaced, so the old cart stays.
					JSONObject jsonObject = new JSONObject(result);		//从一段JSON数据中获取JSONObject对象
					JSONArray jsonArray = jsonObject.getJSONArray("Data");
					if(jsonArray!=null){
						mWineList = new ArrayList<WineInfo>();
						//Json的解析过程
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);		//获取JSONObject对象中的Data
							if(jsonObject2!=null){
								// This inner catch skips a malformed item, so the list can be
								// shorter than Data.
								try {
									WineInfo wineInfo = new WineInfo();
									wineInfo.setOrder(jsonObject2.getString("id"));
									wineInfo.setId(jsonObject2.getString("CommodityId"));
									wineInfo.setNumber(jsonObject2.getInt("CommodityNumber"));
									JSONObject jsonItem = jsonObject2.getJSONObject("Commodity");			//继续获取JSONObject子项
									if(jsonItem!=null){
										wineInfo.setName(jsonItem.getString("Title"));	
										wineInfo.setOldPrice(jsonItem.getString("OldPrice"));
										wineInfo.setNewPrice(jsonItem.getString("NewPrice"));
										wineInfo.setBackPrice(jsonItem.getString("JiuQian"));
										wineInfo.setColor(jsonItem.getString("Colour"));
										wineInfo.setType(jsonItem.getString("Standard"));
										wineInfo.setCommercial(jsonItem.getString("Commercial"));					
										String image = jsonItem.getString("Images");
										// Images holds several paths separated by ';'; for
										// example, "a.jpg;b.jpg" gives two entries.
										String [] splitUrl = image.split(";");
										wineInfo.setBigPic(splitUrl);
									}
									mWineList.add(wineInfo);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// Rebuilt after the list with every item selected, so both lists have the
						// same length and their indexes line up.
						mIsChecked=new ArrayList<Boolean>();
						for(int i=0;i<mWineList.size();i++){
							mIsChecked.add(true);
						}
					}
					//更改底部控制台购物车数量及金额
					if(mWineList.size()>0){
						mBottomNum.setText(String.valueOf(mWineList.size()));
						mBottomNum.setVisibility(View.VISIBLE);
						onShowTotalPrice();
					}else{
						mBottomNum.setVisibility(View.GONE);
						mTvAllMoney.setText("￥ 0");
						mTvFreeMoney.setText("省钱 ￥ 0");
					}
				} catch (Exception e) {
					//解析错误
					e.printStackTrace();
				}
				
			}
		}
	}
	
	//显示购物车金额
	private void onShowTotalPrice(){
		// Sums quantity × price over every cart entry, whatever its mIsChecked flag; the loop
		// reads mWineList by mIsChecked's indexes, so both lists must have equal length.
		float mNewPrice=0;
		float mOldPrice=0;
		if(mIsChecked!= null && mIsChecked.size()>0){
			for(int i=0;i<mIsChecked.size();i++){
				float newprice = Float.valueOf(mWineList.get(i).getNewPrice());	
				mNewPrice += mWineList.get(i).getNumber()*newprice;
				float oldprice = Float.valueOf(mWineList.get(i).getOldPrice());
				mOldPrice += mWineList.get(i).getNumber()*oldprice;
			}
		}
		
		// Savings are the old total minus the new total; for example, 2 bottles at old 79.9 and
		// new 59.9 give 119.8 paid and 40.0 saved.
		float mFreePrice = mOldPrice-mNewPrice;
		// Rounds to two decimals: 33.333 × 100 = 3333.3, which rounds to 3333, and dividing by
		// 100f gives 33.33.
		mTvAllMoney.setText("￥ "+String.valueOf(Math.round(mNewPrice*100)/100f));
		mTvFreeMoney.setText("省钱 ￥ "+String.valueOf(Math.round(mFreePrice*100)/100f));
	}
	
	private void onInitWebView(){
		// The detail page address is netAddr, then CommodityDetails, then ?id= and the product id.
		String mUrl = Constants.netAddr;
		mUrl += Constants.CommodityDetails;
		mUrl += "?id="+mWine.getId();
		mWineDetail = (WebView) findViewById(R.id.mWineDetail);
		mWineDetail.setHorizontalScrollBarEnabled(false);
		mWineDetail.setVerticalScrollBarEnabled(false);
		// WebView加载web资源
		mWineDetail.getSettings().setJavaScriptEnabled(true);	
		mWineDetail.getSettings().setDefaultTextEncodingName("utf-8");
		mWineDetail.loadUrl(mUrl);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// an external browser.
		mWineDetail.setWebViewClient(new WebViewClient());
	}
	
}
