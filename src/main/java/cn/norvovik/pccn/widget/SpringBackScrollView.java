/*
 * Lets the content be pulled past the ends of a ScrollView. While the view is at the top or
 * bottom, moves in that direction shift the child's translationY by half the finger's travel
 * instead of scrolling. On release or cancel, the child animates back to 0 in 200 ms.
 */
package cn.norvovik.pccn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose content follows a pull past the top or bottom (at half the distance)
 * and springs back when the finger lifts.
 */
public class SpringBackScrollView extends ScrollView {

	private float lastY;
	private boolean dragging;

	public SpringBackScrollView(Context context) {
		super(context);
	}

	public SpringBackScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpringBackScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View content = getChildCount() > 0 ? getChildAt(0) : null;
		if (content != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				dragging = true;
				break;
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				// A move with no preceding down seen here starts the drag at this point, so the
				// first dy is 0.
				if (!dragging) {
					lastY = y;
					dragging = true;
				}
				int dy = (int) (y - lastY);
				lastY = y;
				boolean atTop = getScrollY() == 0;
				// Counts as the bottom once the scroll offset reaches content height minus view
				// height.
				boolean atBottom = getScrollY() >= content.getMeasuredHeight() - getHeight();
				if ((atTop && dy > 0) || (atBottom && dy < 0) || content.getTranslationY() != 0) {
					float oldT = content.getTranslationY();
					float newT = oldT + dy / 2f;
					// Moving back across zero stops at zero, so one move cannot flip the pull to
					// the other end. For example, oldT 4 with dy -20 gives -6, which is clamped to
					// 0.
					if ((oldT > 0 && newT < 0) || (oldT < 0 && newT > 0)) {
						newT = 0;
					}
					content.setTranslationY(newT);
					// Consuming the event stops ScrollView from also scrolling during the pull.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				if (content.getTranslationY() != 0) {
					content.animate().translationY(0).setDuration(200).start();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
