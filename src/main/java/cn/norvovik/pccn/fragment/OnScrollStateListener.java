package cn.norvovik.pccn.fragment;

import android.widget.AbsListView;

/**
 * Receives scroll state changes of an AbsListView.
 */
public interface OnScrollStateListener {

	/**
	 * 滑动状态改变监听器
	 * @param view
	 * @param scrollState
	 */
	void onScrollStateChanged2(AbsListView view, int scrollState);

}
