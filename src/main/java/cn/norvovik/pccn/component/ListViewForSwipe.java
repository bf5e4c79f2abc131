/*
 * ListView that lets a SwipeRefreshLayout parent start a refresh only when the list is at its top.
 * The parent must be registered with setParentScrollView before touches arrive. On touch down the
 * list blocks the parent from intercepting, and on up or cancel it hands control back.
 */
package cn.norvovik.pccn.component;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewForSwipe extends ListView {
	
	private SwipeRefreshLayout swipeRefreshLayout;
	
	public ListViewForSwipe(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ListViewForSwipe(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setParentScrollView(SwipeRefreshLayout swipeRefreshLayout) {
		this.swipeRefreshLayout = swipeRefreshLayout;
	}
	
	/**
	 * Flag true lets the parent intercept again and false blocks it; with no parent registered
	 * this does nothing.
	 */
	private void setParentScrollAble(boolean flag) {
		if (null != swipeRefreshLayout) {
			swipeRefreshLayout.requestDisallowInterceptTouchEvent(!flag);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// ACTION_DOWN has no break, so it also runs the move log, and ACTION_UP falls into the
		// cancel block.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		{
			setParentScrollAble(false);
			Log.v("Seller", "onInterceptTouchEvent down");
		}
		case MotionEvent.ACTION_MOVE:
			Log.v("Seller", "onInterceptTouchEvent move");
			break;
		case MotionEvent.ACTION_UP:
		{
			Log.v("Seller", "onInterceptTouchEvent up");
		}
		case MotionEvent.ACTION_CANCEL:
		{
			Log.v("Seller", "onInterceptTouchEvent cancel");
			// Control goes back to the parent only while the list's own scroll offset is zero or
			// less; otherwise the parent stays blocked until the next down event.
			if (this.getScrollY() <= 0) {
				setParentScrollAble(true);
			}
			break;
		}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
