/*
 * ScrollView that takes over a gesture from its children once the finger has moved vertically past
 * the system touch slop. Short or mostly sideways moves are left to the children.
 */
package cn.norvovik.pccn.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class MyScrollview extends ScrollView {

	private int lastX = 0;
	private int lastY = 0;
	/**
	 * Minimum movement in pixels that counts as a scroll; both constructors read it from
	 * ViewConfiguration for the view's context.
	 */
	private int touchSlop = 0;

	public MyScrollview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
	}

	public MyScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();		
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are recorded so the distance is measured from where the press
			// began, whatever the scroll offset.
			lastX = (int) ev.getRawX();
			lastY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only vertical distance from the down point is compared; for example, with a slop of
			// 16 px a 20 px drag intercepts and a 10 px drag does not.
			int deltaY = (int) ev.getRawY() - lastY;
			if (Math.abs(deltaY) > touchSlop) {
				// Returning true steals the rest of the gesture from the child that was receiving
				// it.
				return true;
			}
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

}
