/*
 * Shows the cart's items in a bottom sheet half the screen tall, totals the checked ones and
 * passes the totals on to the caller's handler. onCreate sizes the window first and then finds the
 * views. With a non-empty list it sets DialogCartAdapter and computes the totals once. Totals
 * travel as a "paid#saved" string to the inner handler, which fills both labels and sends the same
 * text to parentHandler. The item list and the checked flags are read by the same index, so the
 * two lists must line up.
 */
package com.qualaNo.wine.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.adapter.DialogCartAdapter;
import com.qualaNo.wine.bean.WineInfo;
import com.qualaNo.wine.util.Constants;

import java.util.ArrayList;

public class MyDialog_Cart extends Dialog implements android.view.View.OnClickListener {
	private Context mContext;
	private ArrayList<WineInfo> mWineList;
	private ArrayList<Boolean> mIsChecked;
	private Handler parentHandler;
	
	private TextView mTvAllMoney, mTvFreeMoney, mBottomNum;
	private ImageButton mBottomIcon;
	private TextView mTvBuy;
	
	private ListView mListView;
	private DialogCartAdapter mAdapter;
	private DialogCartCallBack callback = null;
	
	public interface DialogCartCallBack {
		void setResult(String value);
	}
	
	/**
	 * The context is kept for the toast and the adapter. The handler belongs to the caller and
	 * receives every total update. Neither cb nor handler is null-checked before use.
	 */
	public MyDialog_Cart (Context context, ArrayList<WineInfo> wineList, ArrayList<Boolean> isChecked, DialogCartCallBack cb, Handler handler) {
		super(context, R.style.MyDialog);
		this.mWineList = wineList;
		this.mIsChecked = isChecked;
		this.mContext = context;
		this.callback = cb;
		this.parentHandler = handler;
	} //end MyDialog_Cart(5)
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cart);
		
		setParams();
		onInitControl();
	} //end onCreate(1)
	
	private void setParams() {
        Window win = this.getWindow();
        win.setWindowAnimations(R.style.MyDialogStyleBottom);
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lay = win.getAttributes();
        // Both sizes come from Constants at the moment the dialog is created. Integer division
        // floors the height, so a ScreenHeight of 1921 gives 960.
        lay.width = Constants.ScreenWidth;
        lay.height = Constants.ScreenHeight * 1 / 2;
        win.setAttributes(lay);
	} //end setParams(0)
	
	private void onInitControl() {
		mTvAllMoney = (TextView) this.findViewById(R.id.mTvAllMoney);		
		mTvFreeMoney = (TextView) this.findViewById(R.id.mTvFreeMoney);	
		mBottomNum = (TextView) this.findViewById(R.id.mBottomNum);	
		mBottomIcon = (ImageButton) this.findViewById(R.id.mBottomIcon);	
		mTvBuy = (TextView) this.findViewById(R.id.mTvBuy);	
		
		mBottomIcon.setOnClickListener(this);
		mTvBuy.setOnClickListener(this);
		
		// On a null or empty list no adapter is set and no totals are computed. The labels are set
		// to zero directly, and parentHandler is not told in this branch.
		if (mWineList != null && mWineList.size() > 0) {
			onInitListView();
			// The badge shows how many entries the list holds, not the sum of their counts.
			mBottomNum.setText(String.valueOf(mWineList.size()));
		} else {
			Toast.makeText(mContext, "购物车里没有商品", Toast.LENGTH_SHORT).show();
			mBottomNum.setVisibility(View.GONE);
			mTvAllMoney.setText("￥ 0");
			mTvFreeMoney.setText("省钱 ￥ 0");
		}
	} //end onInitControl(0)

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mBottomIcon:
				this.dismiss();
				break;
			// Only the buy label reports back, with "goToBuy". The bottom icon dismisses without
			// calling the callback.
			case R.id.mTvBuy:
				callback.setResult("goToBuy");
				this.dismiss();
				break;
			default:
				break;
		} //end switch
	} //end onClick(1)
	
	private void onInitListView() {
		mListView = (ListView) this.findViewById(R.id.mListView);
		// The adapter gets the inner handler below, the one that rewrites the total labels, along
		// with the same two lists.
		mAdapter = new DialogCartAdapter(mContext, mWineList, mIsChecked, handler);
		mListView.setAdapter(mAdapter);
		
		onShowTotalPrice();
	} //end onInitListView(0)
	
	/**
	 * Sums price times count over checked items only. Prices are strings, so a non-numeric one
	 * throws NumberFormatException. A null flag throws on unboxing. For example, count 2, new
	 * price "98.5" and old price "128" give 197.0, with a saving of 59.0.
	 */
	private void onShowTotalPrice() {
    	float mNewPrice = 0.0f;
    	float mOldPrice = 0.0f;
    	
    	//计算该类商品的总金额
    	if (mIsChecked != null && mIsChecked.size() > 0) {
    		for (int i = 0; i < mIsChecked.size(); i++) {
    			// The loop is bounded by the flag list. If the item list is shorter,
    			// mWineList.get(i) throws IndexOutOfBoundsException.
    			if (mIsChecked.get(i) == true) { //该商品被选中
    				//加上实际售价
    				float newPriceValue = Float.valueOf(mWineList.get(i).getNewPrice());
    				mNewPrice += mWineList.get(i).getNumber() * newPriceValue;
    				
    				//加上原价
    				float oldPriceValue = Float.valueOf(mWineList.get(i).getOldPrice());
    				mOldPrice += mWineList.get(i).getNumber() * oldPriceValue;
    			} //end if
    		} //end for
    	} //end if
    	// The saving is negative when an item's new price is above its old price.
    	float mFreePrice = mOldPrice - mNewPrice;
    	
		Message msg = new Message();
		msg.what = 0;
		// Sent as "197.0#59.0", each rounded to cents. The handler splits on '#', so both parts
		// must be present.
		msg.obj = String.valueOf(Math.round(mNewPrice * 100) / 100f) + "#"
				+ String.valueOf(Math.round(mFreePrice * 100) / 100f);
		handler.sendMessage(msg);
	} //end onShowTotalPrice(0)
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the dialog. That
	 * thread must have a Looper, such as the main thread, or construction throws.
	 */
	private Handler handler = new Handler () {
		@Override
    	public void handleMessage(Message msg) {
    		
    		switch (msg.what) {
    			case 0: //商品数量改变后，刷新合计金额								
					// A non-String obj throws ClassCastException here.
					String value = (String) msg.obj;
					if (value != null) {
						// "197.0#59.0" splits to tmp[0] = "197.0" and tmp[1] = "59.0". Text
						// without '#' makes tmp[1] throw ArrayIndexOutOfBoundsException.
						String[] tmp = value.split("#");
						mTvAllMoney.setText("￥ " + tmp[0]);
						mTvFreeMoney.setText("省钱 ￥ " + tmp[1]);
						
		    			//点单删除商品后，同时更新父窗体——“购物车”的界面
						Message msg0 = new Message();
						msg0.what = 0;
						msg0.obj = tmp[0] + "#" + tmp[1];
						
						// A new Message is built because the one being handled is still in use by
						// the Looper and cannot be sent again.
						parentHandler.sendMessage(msg0);
					} //end if
    			
    				break;
    			default:
    				break;
    		} //end switch
    	} //end handleMessage(1)
    };
}
