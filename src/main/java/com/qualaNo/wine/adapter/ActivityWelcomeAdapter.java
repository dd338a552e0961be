/*
 * A PagerAdapter over a fixed list of views. Each page's key object is its own view, so views are
 * added to the pager when needed and removed when the pager drops them.
 */
package com.qualaNo.wine.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages over a fixed list of views, one page per view.
 */
public class ActivityWelcomeAdapter extends PagerAdapter {
	private ArrayList<View> mViews;

	public ActivityWelcomeAdapter(ArrayList<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return (mViews == null) ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page matches its key only by identity, because the key is the view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// A view may have only one parent; removing it in destroyItem lets the same view be added
		// again later.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
