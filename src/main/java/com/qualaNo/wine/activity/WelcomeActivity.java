package com.qualaNo.wine.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qualaNo.wine.R;
import com.qualaNo.wine.adapter.ActivityWelcomeAdapter;
import com.qualaNo.wine.controller.AddDeviceForMessage;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.UtilData;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the guide pages on first start, otherwise a splash image<br>
 * before entering the main interface
 */
public class WelcomeActivity extends BaseActivity {
	//Control1
	private ViewPager page = null;// Guide ViewPager
	//Control2
	private ArrayList<View> pageViews = null;// The guide for the first use of the Page View
	private Button enterApp = null;// Enter the first use button
	private View show01 = null;// Indicates that the view 1
	private View show02 = null;// Indicates that the view 2
	private View show03 = null;// Indicates that the view 3
	private ImageView mImageView = null;// Splash image
	private Boolean mFirstEnter = true;// Record the status of this application
	private Boolean mJumpFlag = false;// Record if the user has jumped
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		/**
		 *  Initialize the GeTui push SDK
		 */
		PushManager.getInstance().initialize(this.getApplicationContext());
		onSelectWelcome();
		/*
		 * Register this device for push messages
		 */
		AddDeviceForMessage.getInstance().onAddDevice(this);	
	}
	
	/**
	 * First select the current state, and then according to the current state selection corresponding initialization
	 */
	private void onSelectWelcome() {
		// The first to determine whether it is first time use
		SharedPreferences preferences = 
				getSharedPreferences(Constants.mSpLogin, MODE_PRIVATE);
		// "first_start" is true when the key is absent, so a fresh install or cleared app data
		// shows the guide pages. Only the enter button on the last guide page stores false.
		mFirstEnter = preferences.getBoolean("first_start", true);
		if (mFirstEnter) {
			/**
			 *  Clean up the cached images on first start
			 */
			deleteFilesByDirectory(new File(Constants.mImgPath));
			// This local hides the mImageView field, so on the guide path the field stays null and
			// no splash animation runs.
			ImageView mImageView = (ImageView) findViewById(R.id.mImageView);
			RelativeLayout mRl = (RelativeLayout) findViewById(R.id.mLayout);
			mImageView.setVisibility(View.GONE);
			mRl.setVisibility(View.VISIBLE);
			// The guide layout is made visible before the pager is filled, and the splash image is
			// hidden so the two never show together.
			onInitFirstLoad();
		} else {
			onInitOtherLoad();
		}
	}
	
	/**
	 * Order matters: initControls must set page before the adapter is attached, and
	 * initPageViews must fill pageViews before the adapter is built. The dots and the enter
	 * button change only through onPageSelected.
	 */
	private void onInitFirstLoad() {
		// Initialize the control
		initControls();
		// The initialization of control2
		initPageViews();
		// Set the adapter
		page.setAdapter(new ActivityWelcomeAdapter(pageViews));
		// Set a listening event
		page.setOnPageChangeListener(new StartPageChangeListener());
	}

	/**
	 * Splash path: fades from alpha 0.1 to 1.0 over 1000 ms, then opens MainActivity unless
	 * mJumpFlag is set.
	 */
	private void onInitOtherLoad() {
		mImageView = (ImageView) findViewById(R.id.mImageView);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(1000);
		mImageView.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (!mJumpFlag) {
					/**
					 * here'll initialize the login status, read user information,
					 * jump to the main interface
					 */
					UtilData.getInstance().onReadUser(WelcomeActivity.this);
					Intent intent = new Intent(WelcomeActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
					/**
					 * set overridePendingTransition of two Activity. This function can only
					 * be called after startActivity() and finish() or finishActivity
					 */
					overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				}
			}
			
		});
		
	}
	
	// Initialize the control
	private void initControls() {
		page = (ViewPager) findViewById(R.id.page);
		
		enterApp = (Button) findViewById(R.id.enterApp);
		show01 = findViewById(R.id.show01);
		show02 = findViewById(R.id.show02);
		show03 = findViewById(R.id.show03);
	}

	// Build the three guide pages
	private void initPageViews() {

		ImageView first = new ImageView(this);
		first.setBackgroundResource(R.drawable.welcome1);
		
		ImageView second = new ImageView(this);
		second.setBackgroundResource(R.drawable.welcome2);
		
		ImageView third = new ImageView(this);
		third.setBackgroundResource(R.drawable.welcome3);

		pageViews = new ArrayList<>();
		pageViews.add(first);
		pageViews.add(second);
		pageViews.add(third);
	}

	/**
	 * All three dots are reset and the button is hidden first, then only the selected dot is
	 * marked. A position outside 0..2 leaves every dot normal.
	 */
	private void showCurrentView(int position) {
		enterApp.setVisibility(View.GONE);
		show01.setBackgroundResource(R.drawable.point_normal);
		show02.setBackgroundResource(R.drawable.point_normal);
		show03.setBackgroundResource(R.drawable.point_normal);
		switch (position) {
		case 0:
			show01.setBackgroundResource(R.drawable.point_select);
			break;
		case 1:
			show02.setBackgroundResource(R.drawable.point_select);
			break;
		case 2:
			show03.setBackgroundResource(R.drawable.point_select);
			break;
		}
		// The display at the last
		if (position + 1 == pageViews.size()) {
			enterApp.setVisibility(View.VISIBLE);
			// Selecting the last page again replaces the listener, so clicks never stack.
			enterApp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/**
					 *  Write is not the first time use tags
					 *  each trigger enter application is ok
					 */
					SharedPreferences ref = getSharedPreferences(
							Constants.mSpLogin, MODE_PRIVATE);
					SharedPreferences.Editor edit = ref.edit();
					edit.putBoolean("first_start", false);
					// commit writes synchronously, so the flag is stored before the activity
					// finishes.
					edit.commit();
					// Enter the application
					Intent intent = new Intent(WelcomeActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
	}
	
	/**
	 * The listener.
	 */
	private class StartPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			showCurrentView(position);
		}
		
	}
	
	/**
	 *  Delete all the files of a folder, do not delete subdirectories
	 *  @param dir   A File Object, it can be a file and a folder
	 */
	private void deleteFilesByDirectory(File dir) {
		if (dir != null && dir.exists() && dir.isDirectory()) {// Only existing directories are cleaned
			File[] list = dir.listFiles();
	        for (File item : list) {
	        	item.delete();
	        }
		} else {
			return;
		}
	}
	
}
