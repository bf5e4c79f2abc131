/*
 * Supplies a GridView as the scrolling child of the pull-to-refresh base.
 */
package cn.norvovik.pccn.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Pull-to-refresh around a GridView.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshGridView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshGridView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	public PullToRefreshGridView(Context context, Mode mode, Orientation orientation) {
		super(context, mode, orientation);
	}

	/**
	 * Called from the base constructor with the view's layout attributes, or with null when the
	 * view is built in code, in which case the plain GridView constructor is used.
	 */
	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// columns and spacing come from the layout's attributes
		GridView gridView = attrs == null ? new GridView(context) : new GridView(context, attrs);
		// The fixed android.R.id.list id lets code find the grid with findViewById.
		gridView.setId(android.R.id.list);
		return gridView;
	}
}
