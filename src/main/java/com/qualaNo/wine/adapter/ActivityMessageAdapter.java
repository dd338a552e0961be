/*
 * Turns a list of Message beans into rows that show the time and the content, and greys the
 * content of messages whose status is "1". An edit mode, switched with onSetShow, adds a check box
 * to each row that reflects the message's check flag. Its clicks go to the caller-assigned
 * mOnClick, which finds the row through the Holder set as the box's tag.
 */
package com.qualaNo.wine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qualaNo.wine.R;
import com.qualaNo.wine.bean.Message;

import java.util.ArrayList;

/**
 *  Message list adapter
 */
@SuppressLint("InflateParams")
public class ActivityMessageAdapter extends BaseAdapter {
	/**
	 * Data and tag
	 */
	private Context mContext = null;
	private ArrayList<Message> mList = null;
	/**
	 * Whether rows show their check box. It is read on every getView, so a change needs a redraw,
	 * as onSetShow does.
	 */
	private Boolean mShowCheck;

	public ActivityMessageAdapter(Context c, ArrayList<Message> list,
			Boolean showcheck) {
		super();
		this.mContext = c;
		this.mList = list;
		this.mShowCheck = showcheck;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Toggle edit status 
	 * @param check Show Check?
	 */
	public void onSetShow(Boolean check) {
		this.mShowCheck = check;
		// Invalidating makes the list view rebind every row, so each check box is shown or hidden
		// at once.
		this.notifyDataSetInvalidated();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.in_fragment_message_item, null);
			holder = new Holder();
			holder.mMsgTime = (TextView) convertView
					.findViewById(R.id.mMsgTime);
			holder.mMsgContent = (TextView) convertView
					.findViewById(R.id.mMsgContent);
			holder.mMsgCheck = (CheckBox) convertView
					.findViewById(R.id.mMsgCheck);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (position < mList.size()) {
			Message data = mList.get(position);
			if (data != null) {
				holder.mMsgTime.setText(data.getTime());
				holder.mMsgContent.setText(data.getContent());
				// status Color
				String status = data.getStatus();
				// Status "1" gives grey text; any other value, or null, gives the darker colour.
				if (status != null && status.equals("1")) {
					holder.mMsgContent.setTextColor(0xFF999999);
				} else {
					holder.mMsgContent.setTextColor(0xFF333333);
				}
				// set Check State
				if (mShowCheck) {
					holder.position = position;
					// The Holder becomes the box's tag with the row index stored in it, so
					// mOnClick can tell which message was clicked. The adapter itself never
					// changes data.getCheck(), so the box shows whatever the Message holds at the
					// next bind.
					holder.mMsgCheck.setTag(holder);
					holder.mMsgCheck.setChecked(data.getCheck());
					holder.mMsgCheck.setOnClickListener(mOnClick);
					holder.mMsgCheck.setVisibility(View.VISIBLE);
				} else {
					holder.mMsgCheck.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	public class Holder {
		private TextView mMsgTime;
		private TextView mMsgContent;
		private CheckBox mMsgCheck;
		public int position;
	}

	public View.OnClickListener mOnClick;
}
