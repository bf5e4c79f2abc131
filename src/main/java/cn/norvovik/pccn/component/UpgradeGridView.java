/*
 * GridView that can sit inside a ScrollView and still scroll itself. The parent ScrollView must be
 * registered with setParentScrollView. While a finger is down the parent is told not to intercept,
 * and on up or cancel it is allowed to again.
 */
package cn.norvovik.pccn.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ScrollView;

public class UpgradeGridView extends GridView {
	
	private ScrollView parentScrollView;

	public UpgradeGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public UpgradeGridView(Context context) {
		super(context);
	}
	
	public UpgradeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}
	
	/**
	 * Passing true re-enables parent interception and false disables it; without a registered
	 * parent nothing happens.
	 */
	private void setParentScrollAble(boolean flag) {
		if (null != parentScrollView) {
			parentScrollView.requestDisallowInterceptTouchEvent(!flag);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// ACTION_DOWN falls through into the move log, and ACTION_UP falls through into the cancel
		// block.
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
			// Unlike the list version, this releases the parent on every up or cancel, whatever
			// the scroll position.
			setParentScrollAble(true);
			break;
		}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
