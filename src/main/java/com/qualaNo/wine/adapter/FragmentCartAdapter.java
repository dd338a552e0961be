/*
 * Binds cart WineInfo items into rows showing a picture, name, type, colour, new price,
 * struck-through old price, a returned amount and the count. The owner supplies the row actions
 * through five public listener fields. Each listener gets the CartHolder from the clicked view's
 * tag and reads mPosition to find the item. Checked states live in a separate Boolean list indexed
 * one past the data index. onRefresh swaps both lists, and onSetRefreshFlag decides whether
 * getView rebinds the item contents or only the check box and the picture click.
 */
package com.qualaNo.wine.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaNo.wine.R;
import com.qualaNo.wine.activity.HomeDetailsActivity;
import com.qualaNo.wine.bean.WineInfo;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.ImageLoader;

import java.util.ArrayList;

/**
 *  Shopping the implementation of the Adapter
 */
public class FragmentCartAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	
	/**
	 * Data variable declaration
	 */
	private ArrayList<WineInfo> mData = null;
	/**
	 * Needs one more entry than there are rows, because row i reads entry i + 1. Three items need
	 * at least four entries, and entry 0 is never read here.
	 */
	private ArrayList<Boolean> mIsChecked = null;
	
	/**
	 * Whether the refresh data
	 */
	private Boolean mRefreshFlag = true;
	
	/**
	 * Parametric construction, save the data and the checked states
	 * @param context
	 * @param mdata
	 * @param ischecked
	 */
	public FragmentCartAdapter(Context context, ArrayList<WineInfo> mdata,
			ArrayList<Boolean> ischecked) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mData = mdata;
		mIsChecked = ischecked;
	}
	
	public final class CartHolder {
		public CheckBox mCheckItem;
		public ImageView mIvWinePic;
		public TextView mTvWineInfo, mTvWineType, mTvWineColor;
		public TextView mTvPrice0, mTvPrice1, mTvBack1, mTvShowNum;// Display information
		public TextView mTvModify, mTvWineType2;
		public TextView mTvNumDec, mTvNumAdd, mTvDelete, mTvNumModify;// event monitoring
		public LinearLayout mLayout1, mLayout2;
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
	
	/**
	 *  Data change refresh
	 *  @param mdata Data
	 *  @param ischecked The selected
	 */
	public void onRefresh(ArrayList<WineInfo> mdata, ArrayList<Boolean> ischecked) {
		// Only the references are swapped and the list view is not notified here, so the caller
		// must call notifyDataSetChanged before the rows show the new lists.
		mData = mdata;
		mIsChecked = ischecked;
	}
	
	/**
	 * Set the data refresh
	 * @param Flag
	 */
	public void onSetRefreshFlag(Boolean Flag) {
		// With false, later getView calls leave a row's picture, texts and action listeners as the
		// view last held them. Only the check box and the picture click are updated, and the flag
		// stays until it is set again.
		mRefreshFlag = Flag;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CartHolder holder;
		if (convertView == null) {
			holder = new CartHolder();
			convertView = mInflater.inflate(R.layout.fragment_cart_item, null);
			holder.mCheckItem = (CheckBox) convertView.findViewById(R.id.mCheckItem);
			holder.mIvWinePic = (ImageView) convertView.findViewById(R.id.mIvWinePic);
			holder.mTvWineInfo = (TextView) convertView.findViewById(R.id.mTvWineInfo);
			holder.mTvModify = (TextView) convertView.findViewById(R.id.mTvModify);
			holder.mTvWineType = (TextView) convertView.findViewById(R.id.mTvWineType);
			holder.mTvWineColor = (TextView) convertView.findViewById(R.id.mTvWineColor);
			holder.mTvPrice0 = (TextView) convertView.findViewById(R.id.mTvPrice0);
			holder.mTvPrice1 = (TextView) convertView.findViewById(R.id.mTvPrice1);
			holder.mTvBack1 = (TextView) convertView.findViewById(R.id.mTvBack1);
			holder.mTvShowNum = (TextView) convertView.findViewById(R.id.mTvShowNum);
			holder.mTvNumDec = (TextView) convertView.findViewById(R.id.mTvNumDec);
			holder.mTvNumModify = (TextView) convertView.findViewById(R.id.mTvNumModify);
			holder.mTvNumAdd = (TextView) convertView.findViewById(R.id.mTvNumAdd);
			holder.mTvDelete = (TextView) convertView.findViewById(R.id.mTvDelete);
			holder.mTvWineType2 = (TextView) convertView.findViewById(R.id.mTvWineType2);
			holder.mLayout1 = (LinearLayout) convertView.findViewById(R.id.mLayout1);
			holder.mLayout2 = (LinearLayout) convertView.findViewById(R.id.mLayout2);
			holder.mPosition = position;
			convertView.setTag(holder);
		} else {
			holder = (CartHolder) convertView.getTag();
		}
		
		WineInfo info = mData.get(position);
		if (info != null) {
			holder.mPosition = position;// Update the index, the view may be recycled
			// Only rebind the item contents while refreshing is enabled
			if (mRefreshFlag) {
				// Picture
				ImageLoader mLoad = new ImageLoader(mContext);
				mLoad.onSetDrawAttribute(false, 2, false, R.drawable.default_image);
				// The picture URL is the server address, a slash and the first big-picture name,
				// so getBigPic() must hold at least one entry.
				String imgPath = Constants.netAddr + "/" + info.getBigPic()[0];
				mLoad.DisplayImage(imgPath, holder.mIvWinePic, false);
				
				holder.mTvWineInfo.setText(info.getName());
				// display type information
				String type = info.getType();
				// A type that is null, empty or the literal text "null" is shown as ----. The
				// colour below follows the same rule.
				if (type != null && (!type.equals("null")) && type.length() > 0) {
					holder.mTvWineType.setText("规格：" + type);
					holder.mTvWineType2.setText("规格：" + type);
				} else {
					holder.mTvWineType.setText("规格：----");
					holder.mTvWineType2.setText("规格：----");
				}
				// Display color information
				String color = info.getColor();
				if (color != null && (!color.equals("null")) && color.length() > 0) {
					holder.mTvWineColor.setText("颜色：" + color);
				} else {
					holder.mTvWineColor.setText("颜色：----");
				}
				
				holder.mTvPrice0.setText(String.valueOf(info.getNewPrice()));
				holder.mTvPrice1.setText(String.valueOf(info.getOldPrice()));
				holder.mTvPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.mTvBack1.setText(String.valueOf(info.getBackPrice()));// Shopping cost price is returned
				// The count appears twice: as "X n" for display and as the bare number in the edit
				// field.
				holder.mTvShowNum.setText("X " + String.valueOf(info.getNumber()));
				holder.mTvNumModify.setText(String.valueOf(info.getNumber()));
				
				// Each view gets the holder as its tag before its listener, so the owner's
				// listener can read mPosition and the row's views. A listener field that is still
				// null leaves that view with no click action.
				holder.mTvModify.setTag(holder);
				holder.mTvModify.setOnClickListener(onClickModify);
				
				holder.mTvNumDec.setTag(holder);
				holder.mTvNumDec.setOnClickListener(onClickDec);// Click on the event
				holder.mTvNumAdd.setTag(holder);
				holder.mTvNumAdd.setOnClickListener(onClickAdd);
				holder.mTvDelete.setTag(holder);
				holder.mTvDelete.setOnClickListener(onClickDelete);
			}
			
			holder.mCheckItem.setTag(holder);
			// The check box is bound even when refreshing is off, so its state always follows
			// mIsChecked. onClickCheck must update that list itself, or the box reverts on the
			// next bind.
			holder.mCheckItem.setOnClickListener(onClickCheck);
			// The checked list is offset by one against the data list
			holder.mCheckItem.setChecked(mIsChecked.get(position + 1));
			
			holder.mIvWinePic.setTag(holder);
			holder.mIvWinePic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CartHolder holder = (CartHolder) v.getTag();
					if (holder != null) {
						// Open the current data Activity
						Intent intent = new Intent(mContext, HomeDetailsActivity.class);
						// The item is read from mData at click time, so after onRefresh it comes
						// from the new list at the stored index.
						WineInfo wine = mData.get(holder.mPosition);
						intent.putExtra("wineInfo", wine);
						intent.putExtra("addBrowse", false);
						mContext.startActivity(intent);
					}
				}
			});
		}

		return convertView;
	}
	
	/**
	 * The click listeners for the check box, delete, add, decrease and modify actions
	 */
	public View.OnClickListener onClickCheck = null;
	/**
	 * These fields stay null until the owner assigns them. getView attaches whatever each field
	 * holds at bind time, so they must be set before the rows are drawn.
	 */
	public View.OnClickListener onClickDelete = null;
	public View.OnClickListener onClickAdd = null;
	public View.OnClickListener onClickDec = null;
	public View.OnClickListener onClickModify = null;
	
}
