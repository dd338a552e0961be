/*
 * Shows one picture per order in a list, loading it from the server path of the order's first wine
 * into an in_fragment_pickup_item row. Rows are recycled through a Holder kept as the view tag, so
 * only the image is rebound on each getView.
 */
package com.qualaNo.wine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qualaNo.wine.R;
import com.qualaNo.wine.bean.OrderInfo;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.ImageLoader;

import java.util.ArrayList;

public class FragmentPickupAdapter extends BaseAdapter {

    private ArrayList<OrderInfo> mData = null;

    private LayoutInflater       mInflater;

    public FragmentPickupAdapter(Context c, ArrayList<OrderInfo> mdata) {
        mInflater = LayoutInflater.from(c);
        mData = mdata;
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

    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.in_fragment_pickup_item, null);
            holder.mIvPickIcon = (ImageView) convertView.findViewById(R.id.mIvPickIcon);
            holder.mPosition = position;
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }

        OrderInfo order = mData.get(position);
        if (order != null) {
            holder.mPosition = position;
            // Takes the first picture of the first wine in the order, so each order needs a
            // non-empty wine list and that wine a non-empty getBigPic() array.
            String picture = order.getmWineList().get(0).getBigPic()[0];
            // A new ImageLoader is built on every bind from the inflater's context and configured
            // with default_image before the image is requested for this row's view.
            ImageLoader mImageLoader = new ImageLoader(mInflater.getContext());
            mImageLoader.onSetDrawAttribute(true, 0, false, R.drawable.default_image);
            mImageLoader.DisplayImage(Constants.netAddr + "/" + picture, holder.mIvPickIcon, false);
        }

        return convertView;
    }

    public final class Holder {
        public ImageView mIvPickIcon;
        public int       mPosition;
    }
}
