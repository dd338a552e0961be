/*
 * A ListView that changes only its height measuring, so that it can grow to the full height of its
 * rows when nested.
 */
package com.qualaNo.wine.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that shows all its rows when its parent leaves its height open (inside a ScrollView
 * or a list row), and scrolls as a plain ListView otherwise.
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only an UNSPECIFIED height is replaced. The size is Integer.MAX_VALUE >> 2 because a
		// measure spec keeps its mode in the top two bits, which leaves 30 bits for the size.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// AT_MOST with the largest size lets ListView measure every row.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
