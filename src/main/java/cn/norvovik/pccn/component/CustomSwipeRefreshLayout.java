/*
 * Lets SwipeRefreshLayout ask the inner ListView of the sticky-header list, set through
 * setStickyListHeadersListView, whether it can still scroll up, because that list is not the
 * direct scrolling child.
 */
package cn.norvovik.pccn.component;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * SwipeRefreshLayout around a StickyListHeadersListView: the pull-down starts only when
 * the list is scrolled to its top.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

	private StickyListHeadersListView stickyListView;

	public CustomSwipeRefreshLayout(Context context) {
		super(context);
	}

	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStickyListHeadersListView(StickyListHeadersListView listView) {
		stickyListView = listView;
	}

	@Override
	public boolean canChildScrollUp() {
		if (stickyListView != null) {
			// True while the list is not at its top, which keeps the pull-to-refresh gesture from
			// starting.
			return stickyListView.getWrappedList().canScrollVertically(-1);
		}
		return super.canChildScrollUp();
	}
}
