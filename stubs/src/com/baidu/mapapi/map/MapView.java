// Stand-in for the Baidu map SDK: MapView. A FrameLayout whose children are the map's markers and
// its info window, each placed at its coordinates around the map's centre at one fixed scale. The
// map itself is not drawn. A click on the view (not on a marker) is a click on the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
	// 每度的dp数（约为街区级别的比例尺）
	private static final double DP_PER_DEGREE = 10000;

	private final BaiduMap mMap = new BaiduMap(this);
	private LatLng mTouched;// 最近一次按下处的坐标

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SDKInitializer.checkInitialized();
		setClickable(true);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	// Nothing is rendered, so there is nothing to pause or resume.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mMap.clear();
	}

	/** Layout params of a child that stands at a point; yOffset moves it up (negative) or down. */
	static class Pin extends FrameLayout.LayoutParams {
		final LatLng mAt;
		final int mYOffset;

		Pin(LatLng at, int yOffset) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			mAt = at;
			mYOffset = yOffset;
		}
	}

	private double scale() {
		return DP_PER_DEGREE * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		LatLng c = mMap.mCenter;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (!(v.getLayoutParams() instanceof Pin)) {
				continue;
			}
			Pin p = (Pin) v.getLayoutParams();
			// 子视图底边中点对准其坐标
			int x = (r - l) / 2 + (int) Math.round((p.mAt.longitude - c.longitude) * scale());
			int y = (b - t) / 2 - (int) Math.round((p.mAt.latitude - c.latitude) * scale()) + p.mYOffset;
			int w = v.getMeasuredWidth();
			v.layout(x - w / 2, y - v.getMeasuredHeight(), x - w / 2 + w, y);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LatLng c = mMap.mCenter;
		mTouched = new LatLng(c.latitude - (event.getY() - getHeight() / 2) / scale(),
				c.longitude + (event.getX() - getWidth() / 2) / scale());
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		super.performClick();
		mMap.onClick(mTouched != null ? mTouched : mMap.mCenter);
		mTouched = null;
		return true;
	}
}
