/*
 * Builds the user-centre screen as a fragment: onCreateView inflates the layout, then initView and
 * onInitMenu look up its views, attach one shared click listener and show a stored JiuQian value.
 * That listener switches on the clicked view's id and opens the matching activity, sending guests
 * to LoginActivity for some entries. Each onResume refreshes the header through onSetUserInfo and
 * setBg, showing either a guest state or the saved alias, a circular icon and a background. Guest
 * status comes from comparing Constants.mUserId with Constants.mDefaultId, so logging in or out
 * elsewhere shows up on the next resume.
 */
package com.qualaNo.wine.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.activity.CheckPriceActivity;
import com.qualaNo.wine.activity.LoginActivity;
import com.qualaNo.wine.activity.MyAccountActivity;
import com.qualaNo.wine.activity.MyMoreActivity;
import com.qualaNo.wine.activity.MyRecordBrowse;
import com.qualaNo.wine.activity.MyRecordCollect;
import com.qualaNo.wine.activity.MyWineMoneyActivity;
import com.qualaNo.wine.activity.StorageActivity;
import com.qualaNo.wine.util.MethodBitmap;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.UtilData;

public class FragmentMy extends BaseFragment
{
	/**
	 * Root of the inflated layout; every findViewById call and every Context used here go through
	 * it, so it must be set in onCreateView before any other method runs.
	 */
	private View myView;
	private TextView title_text;
	private ImageButton left_button;
	
	private TextView mTvAccount;
	private TextView mTvUserName;
	private ImageView mIvUserIcon;
	private RelativeLayout mLayoutUser;
	
	private LinearLayout mLayoutCollect;
	private LinearLayout mLayoutBrowse;
	private LinearLayout mLayoutPickup;
	
	private RelativeLayout mLayoutOrder;
	private RelativeLayout mLayoutStorage;
	private RelativeLayout mLayoutMoney;
	private RelativeLayout mLayoutChange;
	private RelativeLayout mLayoutCheck;
	private RelativeLayout mLayout_Collect;
	private RelativeLayout mLayout_JiuQian;
	
	private FrameLayout mLayoutUnpay;
	private FrameLayout mLayoutComments;
	private FrameLayout mLayoutBack;
	
	private TextView mTvCollect;
	private TextView mTvBrowse;
	private TextView mTvPickup;
	private TextView mTvUnpay;
	private TextView mTvComments;
	private TextView mTvBack;
	private TextView mTvLeftMoney;
	private TextView mTvAddMoney;
	private TextView mTvJiuQian;
	
	/**
	 * One listener shared by all clickable views; it routes by view id, and an id with no case
	 * reaches default and does nothing.
	 */
	private OnClickListener mOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.mLayoutCollect:
					startActivity(new Intent(myView.getContext(), MyRecordCollect.class));
					break;
				case R.id.mLayoutBrowse:
					startActivity(new Intent(myView.getContext(), MyRecordBrowse.class));
					break;
				case R.id.mLayoutStorage:
					// A user id equal to the default id is handled as not logged in: the login
					// screen opens with a short toast instead of storage.
					if (Constants.mUserId.equals(Constants.mDefaultId))
					{
						startActivity(new Intent(myView.getContext(), LoginActivity.class));
						Toast.makeText(myView.getContext(), "请先登录", Toast.LENGTH_SHORT).show();
					}
					else
					{
						startActivity(new Intent(myView.getContext(), StorageActivity.class));
					}
					break;
				// Same guard as storage, but this collect entry opens MyRecordCollect only for a
				// logged-in user, while mLayoutCollect opens it for anyone.
				case R.id.mLayout_Collect:
					if (Constants.mUserId.equals(Constants.mDefaultId))
					{
						startActivity(new Intent(myView.getContext(), LoginActivity.class));
						Toast.makeText(myView.getContext(), "请先登录", Toast.LENGTH_SHORT).show();
					}
					else
					{
						startActivity(new Intent(myView.getContext(), MyRecordCollect.class));
					}
					break;
				case R.id.mLayoutMoney:
					startActivity(new Intent(myView.getContext(), MyWineMoneyActivity.class));
					break;
				case R.id.mLayoutCheck:
					startActivity(new Intent(myView.getContext(), CheckPriceActivity.class));
					break;
				case R.id.left_button:
					startActivity(new Intent(myView.getContext(), MyMoreActivity.class));
					break;
				// The icon, name and account text share one case, so tapping any part of the
				// header opens login for a guest and the account screen otherwise, with no toast.
				case R.id.mIvUserIcon:
				case R.id.mTvUserName:
				case R.id.mTvAccount:
					if (Constants.mUserId.equals(Constants.mDefaultId))
					{
						startActivity(new Intent(myView.getContext(), LoginActivity.class));
					}
					else
					{
						startActivity(new Intent(myView.getContext(), MyAccountActivity.class));
					}
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with a null root, so it is not attached here; the fragment system attaches the
		// returned view to the container.
		myView = inflater.inflate(R.layout.fragment_my, null);
		initView();
		return myView;
	}
	
	private void initView()
	{
		title_text = (TextView)myView.findViewById(R.id.title_text);
		title_text.setText("我的酒e提");
		
		left_button = (ImageButton)myView.findViewById(R.id.left_button);
		left_button.setOnClickListener(mOnClickListener);
		
		// Runs after the title bar is set up; it fills the remaining fields, which onSetUserInfo
		// later relies on.
		onInitMenu();
	}
	
	private void onInitMenu()
	{
		mLayoutCollect = (LinearLayout)myView.findViewById(R.id.mLayoutCollect);
		mLayoutBrowse = (LinearLayout)myView.findViewById(R.id.mLayoutBrowse);
		mLayoutPickup = (LinearLayout)myView.findViewById(R.id.mLayoutPickup);
		mLayoutOrder = (RelativeLayout)myView.findViewById(R.id.mLayoutOrder);
		mLayoutStorage = (RelativeLayout)myView.findViewById(R.id.mLayoutStorage);
		mLayoutMoney = (RelativeLayout)myView.findViewById(R.id.mLayoutMoney);
		mLayoutChange = (RelativeLayout)myView.findViewById(R.id.mLayoutChange);
		mLayoutCheck = (RelativeLayout)myView.findViewById(R.id.mLayoutCheck);
		mLayoutUser = (RelativeLayout)myView.findViewById(R.id.mLayoutUser);
		mLayout_Collect = (RelativeLayout)myView.findViewById(R.id.mLayout_Collect);
		mLayout_JiuQian = (RelativeLayout)myView.findViewById(R.id.mLayout_JiuQian);
		mLayoutUnpay = (FrameLayout)myView.findViewById(R.id.mLayoutUnpay);
		mLayoutComments = (FrameLayout)myView.findViewById(R.id.mLayoutComments);
		mLayoutBack = (FrameLayout)myView.findViewById(R.id.mLayoutBack);
		
		
		mTvCollect = (TextView)myView.findViewById(R.id.mTvCollect);
		mTvBrowse = (TextView)myView.findViewById(R.id.mTvBrowse);
		mTvPickup = (TextView)myView.findViewById(R.id.mTvPickup);
		mTvUnpay = (TextView)myView.findViewById(R.id.mTvUnpay);
		mTvComments = (TextView)myView.findViewById(R.id.mTvComments);
		mTvBack = (TextView)myView.findViewById(R.id.mTvBack);
		mTvLeftMoney = (TextView)myView.findViewById(R.id.mTvLeftMoney);
		mTvAddMoney = (TextView)myView.findViewById(R.id.mTvAddMoney);
		mTvJiuQian = (TextView)myView.findViewById(R.id.mTvJiuQian);
		mLayoutCollect.setOnClickListener(mOnClickListener);
		mLayoutBrowse.setOnClickListener(mOnClickListener);
		mLayoutPickup.setOnClickListener(mOnClickListener);
		mLayoutOrder.setOnClickListener(mOnClickListener);
		mLayoutStorage.setOnClickListener(mOnClickListener);
		mLayoutMoney.setOnClickListener(mOnClickListener);
		mLayoutChange.setOnClickListener(mOnClickListener);
		mLayoutCheck.setOnClickListener(mOnClickListener);
		mLayoutUnpay.setOnClickListener(mOnClickListener);
		mLayoutComments.setOnClickListener(mOnClickListener);
		mLayoutBack.setOnClickListener(mOnClickListener);
		mLayout_Collect.setOnClickListener(mOnClickListener);
		
		mTvAccount = (TextView)myView.findViewById(R.id.mTvAccount);
		mIvUserIcon = (ImageView)myView.findViewById(R.id.mIvUserIcon);
		mTvUserName = (TextView)myView.findViewById(R.id.mTvUserName);
		mTvAccount.setOnClickListener(mOnClickListener);
		mIvUserIcon.setOnClickListener(mOnClickListener);
		mTvUserName.setOnClickListener(mOnClickListener);
		// The JiuQian value is read only here, at view creation, with "0" when nothing is stored;
		// onResume does not refresh it.
		SharedPreferences sp = myView.getContext().getSharedPreferences(Constants.mSpUser, myView.getContext().MODE_PRIVATE);
		String jiuqian = sp.getString("JiuQian", "0");
		mTvJiuQian.setText(jiuqian);
	}
	
	/**
	 * Refreshes the header on every return to this screen, so a login or logout done in another
	 * activity shows without recreating the view; the fields are already set because onCreateView
	 * runs before onResume.
	 */
	@Override
	public void onResume()
	{
		onSetUserInfo();
		super.onResume();
	}
	
	/**
	 * Picks the header look from login state: a guest gets fixed default drawables, a logged-in
	 * user gets data from SharedPreferences and UtilData.
	 */
	private void onSetUserInfo()
	{
		if (Constants.mUserId.equals(Constants.mDefaultId))
		{
			mTvUserName.setText("游客");
			mIvUserIcon.setImageDrawable(null); // 去掉上一位用户的头像
			mIvUserIcon.setBackgroundResource(R.drawable.my_icon);
			mLayoutUser.setBackgroundResource(R.drawable.my_account_pic1);
		}
		else
		{
			SharedPreferences sp = myView.getContext().getSharedPreferences(Constants.mSpUser, myView.getContext().MODE_PRIVATE);
			// An empty string is shown when no alias was saved.
			mTvUserName.setText(sp.getString("Alias", ""));
			
			// When no user icon bitmap is returned, the app logo is decoded and used instead, so a
			// logged-in user always sees a circular picture.
			Bitmap bmp = UtilData.getInstance().onGetUserIcon(false);
			if (bmp != null)
			{
				mIvUserIcon.setImageBitmap(MethodBitmap.getCircleBitmap(bmp));
			}
			else
			{
				Bitmap bm = BitmapFactory.decodeResource(myView.getResources(), R.drawable.app_logo);
				mIvUserIcon.setImageBitmap(MethodBitmap.getCircleBitmap(bm));
			}
			
			// The background is set here as well as in the guest branch, because the guest branch
			// sets a different one and the ImageView is reused across logins.
			mIvUserIcon.setBackgroundResource(R.drawable.my_userbg);
			setBg();
		}
	}
	
	/**
	 * Applies the user-chosen header background from UtilData, treating a returned id of 0 as no
	 * choice.
	 */
	private void setBg()
	{
		int id = UtilData.getInstance().onGetIconBg(myView.getContext());
		// Zero is not a usable resource id, and setBackgroundResource(0) would clear the
		// background, so it falls back to the default picture instead.
		if (id == 0)
		{
			mLayoutUser.setBackgroundResource(R.drawable.my_account_pic1);
		}
		else
		{
			mLayoutUser.setBackgroundResource(id);
		}
	}
}
