/*
 * Abstract ListFragment that keeps the ScrollTabHolder passed to setScrollTabHolder in
 * mScrollTabHolder for subclasses; the field stays null until set, and this class's own onScroll
 * does nothing.
 */
package cn.norvovik.pccn.fragments;

import android.support.v4.app.ListFragment;
import android.widget.AbsListView;

/**
 * 页签中的列表fragment, 滚动时通知持有页签的界面
 */
public abstract class ScrollTabHolderFragment extends ListFragment implements ScrollTabHolder {
	protected ScrollTabHolder mScrollTabHolder;

	public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
		mScrollTabHolder = scrollTabHolder;
	}

	/**
	 * 由持有页签的界面处理, 列表本身不处理
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
			int pagePosition) {
	}
}
