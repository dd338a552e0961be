/*
 * Hosts a five-tab bottom bar and swaps the matching fragment into content_frame, marking the
 * chosen tab with a highlight background colour. On each onResume it reads a menu type from
 * WineApplication. onCreate sets that type to 0 and onResume resets it to -1 after use, so
 * fragments and buttons are rebuilt only on first start or when another screen has set a new type.
 * The static mOldId holds the highlighted tab's view id, which lets onRefreshPrevButton clear the
 * old highlight and lets repeated taps be ignored. While Constants.mUserId equals the default id,
 * taps on storage, pickup and cart open LoginActivity instead.
 */
package com.qualaNo.wine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.controller.SetUpdata;
import com.qualaNo.wine.controller.SysApplication;
import com.qualaNo.wine.fragment.FragmentCart;
import com.qualaNo.wine.fragment.FragmentHome;
import com.qualaNo.wine.fragment.FragmentMy;
import com.qualaNo.wine.fragment.FragmentPickup;
import com.qualaNo.wine.fragment.FragmentStorage;
import com.qualaNo.wine.receiver.GetuiPushReceiver;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.WineApplication;

public class MainActivity extends FragmentActivity {

	private LinearLayout linear_home;
	private LinearLayout linear_storage;
	private LinearLayout linear_pickup;
	private FrameLayout linear_cart;
	private FrameLayout linear_my;
	private FragmentHome mFragmentHome;
	private FragmentCart mFragmentCart;
	private FragmentMy mFragmentMy;
	private FragmentPickup mFragmentPickup;
	private FragmentStorage mFragmentStorage;
	private TextView mCartNum;
	/**
	 * Copied from WineApplication in onResume: 1 opens storage, 2 opens pickup, and any other
	 * value except -1 opens home.
	 */
	private int MenuType = 0;
	private ImageView mIvMyFlag;
	/**
	 * These statics are public and set in onCreate; the two menu colours are resolved once from
	 * resources, with color0 as the normal background and color1 as the highlight.
	 */
	public static FragmentManager mFragmentManager;
	public static int mMenuColor0 = 0;
	public static int mMenuColor1 = 0;
	/**
	 * Static, so it outlives any single instance of this activity; it holds the highlighted tab's
	 * view id and is 0 before any tab has been chosen.
	 */
	private static int mOldId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window pans instead of resizing when the soft keyboard appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_main);

		// Type 0 makes the first onResume build the fragments and open the home tab.
		WineApplication.getInstance().onSetMenuType(0);
		SysApplication.getInstance().addActivity(this);

		mFragmentManager = getSupportFragmentManager();
		mMenuColor0 = getResources().getColor(R.color.menu_color0);
		mMenuColor1 = getResources().getColor(R.color.menu_color1);
		
		new SetUpdata(this).onCheckUpdate();
	}

	/**
	 * When the type is -1, the current fragment and highlight are left unchanged on return to this
	 * screen.
	 */
	protected void onResume() {
		MenuType = WineApplication.getInstance().onGetMenuType();
		if (MenuType != -1) {
			onInitFragment();
			onInitButton();
			WineApplication.getInstance().onSetMenuType(-1);
		}
		
		super.onResume();
	}

	// 初始化Fragment
	private void onInitFragment() {
		// Fresh instances are created on each rebuild, so a requested tab change discards the
		// previously shown fragments.
		mFragmentHome = new FragmentHome();
		mFragmentCart = new FragmentCart();
		mFragmentMy = new FragmentMy();
		mFragmentPickup = new FragmentPickup();
		mFragmentStorage = new FragmentStorage();

	}

	// 初始化按钮布局
	private void onInitButton() {
		linear_home = (LinearLayout) findViewById(R.id.linear_home);
		linear_storage = (LinearLayout) findViewById(R.id.linear_storage);
		linear_pickup = (LinearLayout) findViewById(R.id.linear_pickup);
		linear_cart = (FrameLayout) findViewById(R.id.linear_cart);
		linear_my = (FrameLayout) findViewById(R.id.linear_my);
		mCartNum = (TextView) findViewById(R.id.mCartNum);
		mIvMyFlag = (ImageView) findViewById(R.id.mIvMyFlag);

		linear_home.setOnClickListener(mOnClickListener);
		linear_storage.setOnClickListener(mOnClickListener);
		linear_pickup.setOnClickListener(mOnClickListener);
		linear_cart.setOnClickListener(mOnClickListener);
		linear_my.setOnClickListener(mOnClickListener);
		
		onRefreshPrevButton(); // 先取消之前高亮的按钮
		// For type 1, home is set to the normal colour, and storage is set to normal and then to
		// the highlight, so storage ends highlighted and mOldId points at it.
		if (MenuType == 1) {
			onSetLinearLayoutStatus(linear_home, mMenuColor0);
			
			onSetLinearLayoutStatus(linear_storage, mMenuColor0);
			onSetLinearLayoutStatus(linear_storage, mMenuColor1);
			mOldId = R.id.linear_storage;
			UpdateFragment(mFragmentStorage);
			
		} else if (MenuType == 2) {
			// For type 2, home and storage are both reset to normal before pickup is highlighted.
			onSetLinearLayoutStatus(linear_home, mMenuColor0);

			onSetLinearLayoutStatus(linear_storage, mMenuColor0);
			
			onSetLinearLayoutStatus(linear_pickup, mMenuColor1);
			mOldId = R.id.linear_pickup;
			UpdateFragment(mFragmentPickup);
			
		} else {
			onSetLinearLayoutStatus(linear_home, mMenuColor1);
			mOldId = R.id.linear_home;
			UpdateFragment(mFragmentHome);
		}
		
	}

	/**
	 * replace swaps out whatever sits in content_frame; no back-stack entry is added here.
	 */
	private void UpdateFragment(Fragment fragment) {
		RemoveAllFragment();
		
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.content_frame, fragment);
		ft.commit();
	}
	
	private void RemoveAllFragment() {
		// Pops one entry for each current back-stack entry; popBackStack is asynchronous, so the
		// pops run when the manager executes its pending operations.
		int count = mFragmentManager.getBackStackEntryCount();
		
		for (int i = 0; i < count; i++) {
			mFragmentManager.popBackStack();
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			// The guest check comes before the same-tab check, so a guest is redirected even when
			// tapping the highlighted tab; home and my stay open to guests.
			if (Constants.mUserId.equals(Constants.mDefaultId)) {
				if(id == R.id.linear_storage || id == R.id.linear_pickup
						|| id == R.id.linear_cart) {
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
					Toast.makeText(MainActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			// Tapping the already highlighted tab keeps the current fragment rather than replacing
			// it.
			if (id == mOldId) {
				return;
			}
			
			// The old highlight is cleared before the new tab is coloured and mOldId is
			// overwritten.
			onRefreshPrevButton();
			
			switch (id) {
			case R.id.linear_home:
				onSetLinearLayoutStatus(linear_home, mMenuColor1);
				mOldId = R.id.linear_home;
				UpdateFragment(mFragmentHome);
				break;
			case R.id.linear_storage:
				onSetLinearLayoutStatus(linear_storage, mMenuColor1);
				mOldId = R.id.linear_storage;
				UpdateFragment(mFragmentStorage);
				break;
			case R.id.linear_pickup:
				onSetLinearLayoutStatus(linear_pickup, mMenuColor1);
				mOldId = R.id.linear_pickup;
				UpdateFragment(mFragmentPickup);
				break;
			case R.id.linear_cart:
				onSetFrameLayoutStatus(linear_cart, mMenuColor1);
				mOldId = R.id.linear_cart;
				UpdateFragment(mFragmentCart);
				break;
			case R.id.linear_my:
				onSetFrameLayoutStatus(linear_my, mMenuColor1);
				mOldId = R.id.linear_my;
				UpdateFragment(mFragmentMy);
				break;
			default:
				break;
			}
			
		}
		
	};
	
	/**
	 * If mOldId is 0 or matches none of the five ids, nothing is reset.
	 */
	private void onRefreshPrevButton() {
		if (mOldId == R.id.linear_home) {
			onSetLinearLayoutStatus(linear_home, mMenuColor0);
		} else if (mOldId == R.id.linear_storage) {
			onSetLinearLayoutStatus(linear_storage, mMenuColor0);
		} else if (mOldId == R.id.linear_pickup) {
			onSetLinearLayoutStatus(linear_pickup, mMenuColor0);
		} else if (mOldId == R.id.linear_cart) {
			onSetFrameLayoutStatus(linear_cart, mMenuColor0);
		} else if (mOldId == R.id.linear_my) {
			onSetFrameLayoutStatus(linear_my, mMenuColor0);
		}
	}

	private void onSetLinearLayoutStatus(LinearLayout linear, int color) {
		linear.setBackgroundColor(color);
	}
	
	private void onSetFrameLayoutStatus(FrameLayout linear, int color) {
		linear.setBackgroundColor(color);
	}

	protected void onDestroy() {
		// Empties the receiver's static payloadData to length 0, so buffered push text does not
		// outlive this screen.
		GetuiPushReceiver.payloadData.delete(0, GetuiPushReceiver.payloadData.length()); 
		super.onDestroy();
	}

}
