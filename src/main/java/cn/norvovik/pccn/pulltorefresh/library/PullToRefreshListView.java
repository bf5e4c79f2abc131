/*
 * Supplies a ListView, with one empty header row, as the scrolling child of the pull-to-refresh
 * base.
 */
package cn.norvovik.pccn.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	public PullToRefreshListView(Context context, Mode mode, Orientation orientation) {
		super(context, mode, orientation);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs is null when the view is built in code, and ListView accepts that.
		ListView listView = new ListView(context, attrs);
		// The fixed android.R.id.list id lets code find the list with findViewById. The header
		// added next is not selectable, so it takes no item clicks.
		listView.setId(android.R.id.list);
		// the list's first row is the (empty) pull header, so rows start at position 1
		listView.addHeaderView(new View(context), null, false);
		return listView;
	}
}
