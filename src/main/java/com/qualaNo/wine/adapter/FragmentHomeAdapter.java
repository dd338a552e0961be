/*
 * Feeds a list of WineInfo items into a list view, one fragment_home_listitem row per wine showing
 * name, new price, struck-through old price, back price and a picture. Rows are recycled through a
 * Holder stored as the view tag, so the findViewById lookups run once per inflated view and later
 * getView calls only rebind data. onRefresh swaps in a new list and asks the view to redraw.
 */
package com.qualaNo.wine.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaNo.wine.R;
import com.qualaNo.wine.bean.WineInfo;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.ToolImage;
import com.qualaNo.wine.util.WineApplication;

import java.util.ArrayList;

public class FragmentHomeAdapter extends BaseAdapter {

    /**
     * May be null: getCount then reports 0 so no row is requested, but getItem and getView read it
     * directly and need it set.
     */
    private ArrayList<WineInfo> mData   = null;
    private LayoutInflater      mInflater;
    private Context             mContext;

    public FragmentHomeAdapter(Context c, ArrayList<WineInfo> data) {
        mContext = c;
        mData = data;
        mInflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return (mData == null) ? 0 : mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Replaces the list reference rather than merging into it, then notifies observers so the
     * attached list view re-queries getCount and redraws the visible rows.
     */
    public void onRefresh(ArrayList<WineInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are cached in a new Holder; otherwise the Holder saved in the tag is reused.
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.fragment_home_listitem, null);
            holder.mIvWinePic = (ImageView) convertView.findViewById(R.id.mIvWinePic);
            holder.mTvWindInfo = (TextView) convertView.findViewById(R.id.mTvWindInfo);
            holder.mTvPrice1 = (TextView) convertView.findViewById(R.id.mTvPrice1);
            holder.mTvPrice2 = (TextView) convertView.findViewById(R.id.mTvPrice2);
            holder.mTvBack0 = (TextView) convertView.findViewById(R.id.mTvBack0);
            holder.mTvBack1 = (TextView) convertView.findViewById(R.id.mTvBack1);
            holder.mPosition = position;
            convertView.setTag(holder);

        }
        else {
            holder = (Holder) convertView.getTag();
        }

        WineInfo wine = mData.get(position);
        if (wine != null) {
            holder.mPosition = position;
            holder.mTvWindInfo.setText(wine.getName());

            holder.mTvPrice1.setText(wine.getNewPrice());
            holder.mTvPrice2.setText(wine.getOldPrice());
            holder.mTvBack1.setText(wine.getBackPrice());
            holder.mTvPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // The image path is the first entry of getBigPic() appended to Constants.netAddr with
            // a slash, e.g. a first entry of "a.jpg" gives netAddr + "/a.jpg"; the array needs at
            // least one element.
            String picUrl = Constants.netAddr + "/" + wine.getBigPic()[0];
            WineApplication.imageLoader.displayImage(picUrl, holder.mIvWinePic, ToolImage.getFadeOptions(R.drawable.default_image, R.drawable.ic_launcher, R.drawable.ic_launcher));

        }

        return convertView;
    }

    public final class Holder {
        public ImageView mIvWinePic;
        public TextView  mTvWindInfo;
        public TextView  mTvPrice1;
        public TextView  mTvPrice2;
        public TextView  mTvBack0;
        public TextView  mTvBack1;
        public int       mPosition;
    }
}
