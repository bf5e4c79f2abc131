/*
 * LinearLayout that never consumes touches itself. Touches that its children do not take pass back
 * up to the parent.
 */
package cn.norvovik.pccn.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

	MyLinearLayoutCallback callback;

	/**
	 * Its listener claims the down and single-tap-up events, but onTouchEvent here never passes
	 * events to this detector.
	 */
	private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

		@Override
		public final boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public final boolean onSingleTapUp(MotionEvent ev) {
			return true;
		}

	});

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public interface MyLinearLayoutCallback
	{
		
	}
	
	/**
	 * Returning false, even for ACTION_DOWN, means this layout gets no further events of that
	 * gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	      return false;
	}

	public void setMyLinearLayoutCallback(MyLinearLayoutCallback callback) {
		this.callback = callback;
	}
}
