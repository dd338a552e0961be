package com.qualaNo.wine.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qualaNo.wine.R;
import com.qualaNo.wine.bean.WineInfo;

import java.util.ArrayList;

/**
 *  Adapter for the cart items shown in the popup dialog
 */
public class DialogCartAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 *  Data section variable declarations 
	 */
	private ArrayList<WineInfo> mData = null;
	/**
	 * mIsChecked runs parallel to mData: getView and onShowTotalPrice read both with the same
	 * index, so the two lists must be the same size.
	 */
	private ArrayList<Boolean> mIsChecked = null;
	private Handler handler;
	
	/**
	 * Parametric construction, equipped with data and reference tags
	 */
	public DialogCartAdapter(Context context, ArrayList<WineInfo> mdata,
			ArrayList<Boolean> isChecked, Handler handler) {
		mInflater = LayoutInflater.from(context);
		mData = mdata;
		mIsChecked = isChecked;
		this.handler = handler;
	}
	
	public final class CartHolder {
		public CheckBox mCheckItem;
		public TextView mTvInfo, mTvMoney;
		public TextView mCartDec, mCartNum, mCartAdd;
		public int mPosition;// Index of the item, read back from the view tag on click
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CartHolder holder;
		if (convertView == null) {
			holder = new CartHolder();
			convertView = mInflater.inflate(R.layout.dialog_cart_item, null);
			holder.mCheckItem = (CheckBox) convertView.findViewById(R.id.mCheckItem);
			holder.mTvInfo = (TextView) convertView.findViewById(R.id.mTvInfo);
			holder.mCartDec = (TextView) convertView.findViewById(R.id.mCartDec);
			holder.mCartNum = (TextView) convertView.findViewById(R.id.mCartNum);
			holder.mCartAdd = (TextView) convertView.findViewById(R.id.mCartAdd);
			holder.mTvMoney = (TextView) convertView.findViewById(R.id.mTvMoney);
			holder.mPosition = position;
			convertView.setTag(holder);
		} else {
			holder = (CartHolder) convertView.getTag();
		}
		
		WineInfo wine = mData.get(position);
		if (wine != null) {
			holder.mPosition = position;// Update the index, the view may be recycled
			String info = wine.getName();
			String type = wine.getType();
			// The literal string "null" is treated the same as a missing or empty type.
			if (type != null && (!type.equals("null")) && type.length() > 0) {
				// Example: a name, a type and a color join with single spaces into one line, as
				// "name type color".
				info += " " + type;
			}
			String color = wine.getColor();
			if (color != null && (!color.equals("null")) && color.length() > 0) {
				info += " " + color;
			}
			holder.mTvInfo.setText(info);
			holder.mCartDec.setTag(holder);
			holder.mCartDec.setOnClickListener(mOnClick);
			
			holder.mCartAdd.setTag(holder);
			holder.mCartAdd.setOnClickListener(mOnClick);
			
			holder.mCheckItem.setTag(holder);
			holder.mCheckItem.setOnClickListener(mOnClick);
			holder.mCheckItem.setChecked(mIsChecked.get(position));
			
			holder.mCartNum.setText(String.valueOf(wine.getNumber()));
			// Line total is the new price times the count, rounded to cents. For example, 128.5 × 2
			// shows "￥257.0".
			float single = Float.valueOf(wine.getNewPrice()) * wine.getNumber();
			holder.mTvMoney.setText("￥" + String.valueOf(Math.round(single * 100) / 100f));
		}
		
		return convertView;
	}
	
	/**
	 * Count the total amount of the checked items and send it to the handler
	 */
	private void onShowTotalPrice() {
		float mNewPrice = 0;// Actual payment amount
		float mOldPrice = 0;// Original price of total amount
		// Statistics to switch to select data execution
		if (mIsChecked != null && mIsChecked.size() > 0) {
			for (int i = 0; i < mIsChecked.size(); i++) {
				if (mIsChecked.get(i)) {// Selected state
					float f = Float.valueOf(mData.get(i).getNewPrice());
					mNewPrice += mData.get(i).getNumber() * f;
					f = Float.valueOf(mData.get(i).getOldPrice());
					mOldPrice += mData.get(i).getNumber() * f;
				}
			}
		}
		// Calculate the amount
		float mFreePrice = mOldPrice - mNewPrice;
		Message msg = new Message();
		msg.what = 0;
		msg.obj = String.valueOf(Math.round(mNewPrice * 100) / 100f) + "#"
				+ Math.round(mFreePrice * 100) / 100f;
		handler.sendMessage(msg);
	}
	
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// mPosition is rewritten in every getView, so after recycling it names the row
			// currently shown.
			CartHolder holder = (CartHolder) v.getTag();
			if (holder != null) {
				int position = holder.mPosition;
				int num = mData.get(position).getNumber();
				float f;
				switch (v.getId()) {
				case R.id.mCartDec:
					if (num >= 2) {// Keep at least one bottle
						num--;
						holder.mCartNum.setText(String.valueOf(num));
						mData.get(position).setNumber(num);
						// Real-time the modified new amount
						f = Float.valueOf(mData.get(position).getNewPrice()) *
								mData.get(position).getNumber();
						holder.mTvMoney.setText("￥" + String.valueOf(Math.round(f * 100) / 100f));
						onShowTotalPrice();// Calculate the total price
					}
					break;
				case R.id.mCartAdd:
					// There is no upper limit on the count; only the decrease path keeps a floor
					// of 1.
					num++;
					holder.mCartNum.setText(String.valueOf(num));
					mData.get(position).setNumber(num);
					// Real-time the modified new amount
					f = Float.valueOf(mData.get(position).getNewPrice()) *
							mData.get(position).getNumber();
					holder.mTvMoney.setText("￥" + String.valueOf(Math.round(f * 100) / 100f));
					onShowTotalPrice();// Calculate the total price
					break;
				case R.id.mCheckItem:// Select the current state
					// The CheckBox has already toggled itself on click. mIsChecked keeps the value
					// that getView and the totals read.
					mIsChecked.set(position, !mIsChecked.get(position));
					onShowTotalPrice();// Calculate the total price
					break;
				}
			}
		}
	};
	
}
