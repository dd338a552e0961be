/*
 * Lays out the wines of one order as in_order_wine_item rows and serves as the nested adapter
 * inside each OrderWineAdapter1 row. mAdapterType picks the text: type 3 shows a fixed amount
 * string and hides count and status, type 1 shows price, name, specification, color and count, and
 * any other type sets no text. Every type loads the wine's first picture from the server into the
 * icon.
 */
package com.qualaNo.wine.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaNo.wine.R;
import com.qualaNo.wine.bean.WineInfo;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.ImageLoader;

import java.util.ArrayList;

public class OrderWineAdapter2 extends BaseAdapter {

    private int               mAdapterType = 1;
    private Context           mContext     = null;
    private LayoutInflater    mInflater;
    /**
     * May be null, in which case getCount reports 0; getItem and getView read it directly and need
     * it set.
     */
    private ArrayList<WineInfo>     mData        = null;

    public OrderWineAdapter2(Context c, ArrayList<WineInfo> data,
                             int adapterType) {
        mContext = c;
        mData = data;
        mAdapterType = adapterType;
        mInflater = LayoutInflater.from(c);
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
            convertView = mInflater.inflate(R.layout.in_order_wine_item, null);
            holder.mWineIcon = (ImageView) convertView.findViewById(R.id.mWineIcon);
            holder.mWineDescribe1 = (TextView) convertView.findViewById(R.id.mWineDescribe1);
            holder.mWineDescribe2 = (TextView) convertView.findViewById(R.id.mWineDescribe2);
            holder.mWineMoney = (TextView) convertView.findViewById(R.id.mWineMoney);
            holder.mWineNum = (TextView) convertView.findViewById(R.id.mWineNum);
            holder.mWineStatus = (TextView) convertView.findViewById(R.id.mWineStatus);

            holder.mPosition = position;
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }

        WineInfo wine = mData.get(position);
        if (wine != null) {
            holder.mPosition = position;

            if (mAdapterType == 3) {
                // A fixed string rather than a field of the wine; it is shown on the line below
                // the "酒钱" label through the br tag.
                String account = "9720";
                String describe1 = "<font color=#333333>酒钱</font>"
                                   + "<br><font color=#a69756>" + account
                                   + "</font>";
                holder.mWineMoney.setText(Html.fromHtml(describe1));
                holder.mWineNum.setVisibility(View.GONE);
                holder.mWineStatus.setVisibility(View.GONE);
            }
            else if (mAdapterType == 1) {
                // The price gets the yuan sign in front, e.g. a new price of 128 gives "￥128".
                String money="￥"+wine.getNewPrice();
                holder.mWineMoney.setText(money);
                holder.mWineDescribe1.setText(wine.getName());
                String describe2 = "";
                String type=wine.getType();
                String color=wine.getColor();
                // Type and color each fall back to "----" when null, the literal string "null" or
                // empty; e.g. type "750ml" and a null color give "规格:750ml", a run of spaces, then
                // "颜色:----".
                if(type==null||type.equals("null")||type.length()<=0){
                    describe2=describe2+"规格:"+"----"+"            ";
                }else{
                    describe2=describe2+"规格:"+type+"            ";
                }
                if(color==null||color.equals("null")||color.length()<=0){
                    describe2=describe2+"颜色:"+"----";
                }else{
                    describe2=describe2+"颜色:"+color;
                }
                holder.mWineDescribe2.setText(describe2);
                holder.mWineStatus.setVisibility(View.GONE);
                // The count is shown as "X " plus the number, e.g. 2 gives "X 2".
                holder.mWineNum.setText("X " + String.valueOf(wine.getNumber()));
            }

            // A new ImageLoader is made for every bound row and set to show default_image; the URL
            // is Constants.netAddr, a slash and the wine's first big picture, so getBigPic() needs
            // at least one entry.
            ImageLoader mImageLoader = new ImageLoader(mContext);
            mImageLoader.onSetDrawAttribute(false, 0, false,
                                            R.drawable.default_image);
            mImageLoader.DisplayImage(Constants.netAddr + "/"
                                              + wine.getBigPic()[0],
                                      holder.mWineIcon, false);
        }

        return convertView;
    }

    public final class Holder {
        public ImageView mWineIcon;
        public TextView  mWineDescribe1;
        public TextView  mWineDescribe2;
        public TextView  mWineMoney;
        public TextView  mWineNum;
        public TextView  mWineStatus;
        public int       mPosition;
    }
}
