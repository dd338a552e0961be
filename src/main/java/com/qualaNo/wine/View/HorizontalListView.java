/*
 * A custom AdapterView that places one child per adapter row in a single left-to-right strip. Any
 * data change rebuilds every child and asks for a new layout. onMeasure sums the children's
 * widths, and onLayout clamps the scroll offset before placing the children. The gesture detector
 * turns drags into offset changes followed by a relayout, and turns taps into a hit test over the
 * placed children. There is no recycling beyond row i reusing old child i, and there is no
 * selection.
 */
package com.qualaNo.wine.View;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays the adapter's rows out side by side, left to right; a drag scrolls them and a tap on a row
 * goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * onLayout clamps this value to the range 0 to the content width minus the visible width, so
	 * it can hold a value past the end until the next layout.
	 */
	private int mOffsetX = 0; // how far the rows are scrolled to the left
	private GestureDetector mGesture;

	/**
	 * The observer is registered only with the current adapter; both change and invalidation
	 * rebuild the whole strip.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onFillViews();
		}

		@Override
		public void onInvalidated() {
			onFillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// distanceX is positive when the finger moves left, so the offset grows
						// and the rows shift left; for example, an offset of 100 and a drag of 30
						// px to the left gives 130. Clamping happens in onLayout.
						mOffsetX += (int) distanceX;
						requestLayout();
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						onTapItem((int) e.getX(), (int) e.getY());
						return true;
					}
				});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter is detached so its later changes no longer rebuild this view.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter always starts scrolled to its first row.
		mOffsetX = 0;
		onFillViews();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** One child per row, made again whenever the data changes. */
	private void onFillViews() {
		int count = (mAdapter == null) ? 0 : mAdapter.getCount();
		// The old children are kept so the adapter can reuse child i as the convertView for row i;
		// rows past the old count get null.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout does not request a layout per child; a single requestLayout follows
			// the loop.
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A fixed width is measured exactly; otherwise the child takes its natural width, and
			// its height comes from this view's spec less the vertical padding.
			child.measure(lp.width >= 0
					? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					getChildMeasureSpec(heightMeasureSpec,
							getPaddingTop() + getPaddingBottom(), lp.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		height += getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the summed width and the tallest height within what the parent's specs
		// allow.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Keep the scroll between the first row and the end of the last one.
		int content = 0;
		for (int i = 0; i < getChildCount(); i++) {
			content += getChildAt(i).getMeasuredWidth();
		}
		// Example: three rows of 200 px, 10 px of padding on each side, and a view 400 px wide
		// give max = 600 + 20 - 400 = 220. An offset of 300 becomes 220, and a negative offset
		// becomes 0.
		int max = Math.max(0, content + getPaddingLeft() + getPaddingRight()
				- (r - l));
		mOffsetX = Math.max(0, Math.min(mOffsetX, max));

		int x = getPaddingLeft() - mOffsetX;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, top, x + child.getMeasuredWidth(),
					top + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}

	private void onTapItem(int x, int y) {
		// The children's bounds already include the scroll offset, so tap coordinates are compared
		// directly. A tap between or outside rows does nothing.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				// Child index i is also the adapter position, because the children are added one
				// per row in order.
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}
}
