/*
 * Lists orders, each row showing the order number, a status label, a total line and a nested list
 * of the order's wines built with OrderWineAdapter2. The mOrderType set through onRefresh picks
 * the status text and which buttons and pickup details appear on every row; values 1, 3, 0 and 2
 * each have their own layout. Buttons start other activities through mContext: MainActivity after
 * setting menu type 2, CartOrderConfirmActivity for payment, and OrderDetailsActivity from a click
 * in the wine list.
 */
package com.qualaNo.wine.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualaNo.wine.R;
import com.qualaNo.wine.View.MyListView;
import com.qualaNo.wine.activity.CartOrderConfirmActivity;
import com.qualaNo.wine.activity.MainActivity;
import com.qualaNo.wine.activity.OrderDetailsActivity;
import com.qualaNo.wine.bean.OrderInfo;
import com.qualaNo.wine.util.WineApplication;

import java.util.ArrayList;

public class OrderWineAdapter1 extends BaseAdapter {

    private Context           mContext      = null;
    private ArrayList<OrderInfo> mList         = null;
    /**
     * Passed unchanged to each nested OrderWineAdapter2, where it picks how a wine row is laid
     * out.
     */
    private int               mAdapterType  = 1;
    /**
     * Status shared by all orders currently shown; only onRefresh changes it after construction,
     * and getView reads it for every row.
     */
    private int               mOrderType    = 0;
    /**
     * Listener for the second button, assigned from outside; it is attached only in status 2 rows,
     * whose button carries the row Holder as tag so the listener can read its position.
     */
    public View.OnClickListener onClickDelete = null;
    public OrderWineAdapter1(Context c, ArrayList<OrderInfo> list,
                             int adapterType) {
        mContext = c;
        mList = list;
        mAdapterType = adapterType;

        notifyDataSetInvalidated();
    }

    public int getCount() {
        return (mList == null) ? 0 : mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list and the status together, since every row's layout depends on both, then
     * triggers a redraw.
     */
    public void onRefresh(ArrayList<OrderInfo> list,
                          int type) {
        mOrderType = type;
        mList = list;
        this.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                                                                R.layout.in_order_list_item,
                                                                null);
            holder = new Holder();
            holder.mTvName2 = (TextView) convertView.findViewById(R.id.mTvName2);
            holder.mTvName3 = (TextView) convertView.findViewById(R.id.mTvName3);
            holder.mTvMoney1 = (TextView) convertView.findViewById(R.id.mTvMoney1);
            holder.mTvInfo9 = (TextView) convertView.findViewById(R.id.mTvInfo9);

            holder.mTvPick1 = (TextView) convertView.findViewById(R.id.mTvPick1);
            holder.mTvPick2 = (TextView) convertView.findViewById(R.id.mTvPick2);
            holder.mTvAddress = (TextView) convertView.findViewById(R.id.mTvAddress);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.mTvTime);
            
            holder.mListView = (MyListView) convertView.findViewById(R.id.mListView);
            holder.mLayoutInfo = (LinearLayout) convertView.findViewById(R.id.mLayoutInfo);
            holder.mOrderItem = (LinearLayout) convertView.findViewById(R.id.mOrderItem);
            holder.takeLayout =(LinearLayout) convertView.findViewById(R.id.takeLayout);
            holder.mBtnLayout = (RelativeLayout) convertView.findViewById(R.id.mBtnLayout);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }

        if (position < mList.size()) {
            // Set before the status branches so the payment handler, which reads the Holder from
            // the button tag at click time, gets the row this view shows now rather than the one
            // it was first inflated for.
            holder.position = position;
            // Status 1 (label "已提取", picked up) hides the button bar and shows takeLayout, which
            // is filled further down with pickup place and time.
            if (mOrderType == 1) {
                holder.mBtnLayout.setVisibility(View.GONE);
                holder.mTvName3.setText("已提取");
                holder.takeLayout.setVisibility(View.VISIBLE);
                holder. mTvPick2.setVisibility(View.GONE);
            }
            else if (mOrderType == 3) {
                holder.mBtnLayout.setVisibility(View.GONE);
                holder.mTvName3.setText("已失效");
                holder.takeLayout.setVisibility(View.GONE);
                holder. mTvPick2.setVisibility(View.GONE);
            }
            else if (mOrderType == 0) {
                holder.mBtnLayout.setVisibility(View.VISIBLE);
                holder.mTvPick1.setText("我要提取");
                holder.mTvName3.setText("未提取");
                holder.takeLayout.setVisibility(View.GONE);
                holder. mTvPick2.setVisibility(View.GONE);
                holder.mTvPick1.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View arg0) {
                        WineApplication.getInstance().onSetMenuType(2);
                        mContext.startActivity(new Intent(mContext, MainActivity.class));
                    }
                });
            }
            else if (mOrderType == 2) {
                holder.mBtnLayout.setVisibility(View.VISIBLE);
                holder.takeLayout.setVisibility(View.GONE);
                holder.mTvName3.setText("未付款");
                
                holder.mTvPick1.setText("我要付款");
                holder.mTvPick1.setClickable(true);
                
                holder.mTvPick1.setTag(holder);
                holder.mTvPick1.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Holder viewHolder = (Holder) v.getTag();
                        if (viewHolder != null) {
                            int pos = viewHolder.position;
                            // Sends the order's wine list under "wineList" and its money as a
                            // Float under "totalPrice" to the confirmation screen.
                            Intent intent = new Intent(mContext,
                                                       CartOrderConfirmActivity.class);
                            intent.putExtra("wineList",
                                            mList.get(pos).getmWineList());
                            intent.putExtra("totalPrice",
                                            Float.valueOf(mList.get(pos).getMoney()));
                            mContext.startActivity(intent);
                        }
                    }
                });
                holder.mTvPick2.setVisibility(View.VISIBLE);
                holder.mTvPick2.setTag(holder);
                holder.mTvPick2.setOnClickListener(onClickDelete);
            }

            // Final so the item-click listener below can capture it; each bind installs a new
            // listener, so the captured order follows the row's current position.
            final OrderInfo order = mList.get(position);
            holder.mTvName2.setText(order.getOrder());
            // Only status 1 fills the pickup texts; a null, literal "null" or empty address or
            // time is shown as "----".
            if (mOrderType == 1) {
                String address=order.getTakeAddress();
                if(address==null||address.equals("null")||address.length()<=0){
                    address="----";
                }
                String time=order.getTakeTime();
                if(time==null||time.equals("null")||time.length()<=0){
                    time="----";
                }
                holder.mTvAddress.setText("提取地点："+address);
                holder. mTvTime.setText("提取时间："+time);
               
            }
            // Builds HTML so the count and amount appear in color #ff3d27, e.g. number 3 and money
            // 59.0 render as "共 3 件，合计：￥59.0" with 3 and ￥59.0 colored.
            String str = "共 <font color=#ff3d27>" + order.getNumber()
                         + "</font> 件，合计：<font color=#ff3d27>￥"
                         + order.getMoney() + "</font>";
            holder.mTvMoney1.setText(Html.fromHtml(str));

            // A fresh nested adapter over this order's wine list is created on each bind, so a
            // recycled row never keeps the previous order's wines.
            OrderWineAdapter2 adapter = new OrderWineAdapter2(
                                                              mContext,
                                                              mList.get(position).getmWineList(),
                                                              mAdapterType);
            holder.mListView.setAdapter(adapter);
            holder.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int arg2, long arg3) {
                    // arg2 indexes the order's wines; the details belong to this order
                    Intent intent = new Intent(mContext,
                                               OrderDetailsActivity.class);
                    intent.putExtra("OrderDetail", order);
                    mContext.startActivity(intent);
                }

            });
        }

        return convertView;
    }

    /**
     * Row view cache stored in the convertView tag; position is rewritten on every bind and read
     * by the payment click handler.
     */
    public class Holder {
        private TextView        mTvName2;
        private TextView        mTvName3;
        private TextView        mTvMoney1;
        private TextView        mTvInfo9;
        private TextView        mTvPick1;
        private TextView        mTvPick2;
        private TextView        mTvAddress;
        private TextView        mTvTime;
        private MyListView      mListView;
        private RelativeLayout  mBtnLayout;
        private LinearLayout  mLayoutInfo;
        private LinearLayout  mOrderItem;
        private LinearLayout takeLayout;
        public int             position;
    }
}
