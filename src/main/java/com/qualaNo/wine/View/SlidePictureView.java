/*
 * Inflates a ViewPager with five dot views. initData turns each ad into a full-size ImageView page
 * whose picture loads from the server. A page-change listener keeps the dots in step with the
 * current page. Taps are passed on with the page position to the listener that was set.
 */
package com.qualaNo.wine.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qualaNo.wine.R;
import com.qualaNo.wine.adapter.ActivityWelcomeAdapter;
import com.qualaNo.wine.bean.AdBean;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.ToolImage;
import com.qualaNo.wine.util.WineApplication;

import java.util.ArrayList;

/**
 * 幻灯片：one page per ad showing its image, with up to five dots that follow the page. A tap on
 * a page reports its position.
 */
public class SlidePictureView extends FrameLayout {
	private ViewPager mViewPager;
	/**
	 * The layout has exactly five dots. With more ads, the extra pages get no dot, and selecting
	 * one of them leaves no dot highlighted.
	 */
	private View[] mDots = new View[5];
	private AbOnItemClickListener mListener = null;

	public interface AbOnItemClickListener {
		void onClick(int position);
	}

	public SlidePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.slide_pictureview, this);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mDots[0] = findViewById(R.id.v_dot1);
		mDots[1] = findViewById(R.id.v_dot2);
		mDots[2] = findViewById(R.id.v_dot3);
		mDots[3] = findViewById(R.id.v_dot4);
		mDots[4] = findViewById(R.id.v_dot5);
		// The selected dot changes whenever the pager settles on a new page, whether by swipe or
		// by code.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onSetDots(position);
			}
		});
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * Builds the pages again from the ads given and shows the first one.
	 */
	public void initData(ArrayList<AdBean> list, Context context) {
		ArrayList<View> pages = new ArrayList<View>();
		// A null list yields no pages and hides all the dots.
		for (int i = 0; list != null && i < list.size(); i++) {
			// A final copy of the index is needed so each page's click listener reports its own
			// position.
			final int position = i;
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so it may be set before or after initData.
					if (mListener != null) {
						mListener.onClick(position);
					}
				}
			});
			// The image URL is the server address, a slash and the ad's image path; the drawables
			// given to getFadeOptions are shown while loading and on failure.
			WineApplication.imageLoader.displayImage(Constants.netAddr + "/"
					+ list.get(i).getImage(), image, ToolImage.getFadeOptions(
					R.drawable.default_image, R.drawable.ic_launcher,
					R.drawable.ic_launcher));
			pages.add(image);
		}
		// Each call installs a new adapter, which replaces every earlier page.
		mViewPager.setAdapter(new ActivityWelcomeAdapter(pages));
		// Dots beyond the number of ads stay hidden.
		for (int i = 0; i < mDots.length; i++) {
			mDots[i].setVisibility(i < pages.size() ? View.VISIBLE : View.GONE);
		}
		// The first dot is set directly because the new adapter starts on page 0.
		onSetDots(0);
	}

	private void onSetDots(int position) {
		for (int i = 0; i < mDots.length; i++) {
			mDots[i].setBackgroundResource(i == position ? R.drawable.point_select
					: R.drawable.point_normal);
		}
	}
}
