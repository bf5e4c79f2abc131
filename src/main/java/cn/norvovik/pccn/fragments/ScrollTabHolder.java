/*
 * Callbacks for adjusting scroll height and forwarding list scrolls tagged with their page
 * position.
 */
package cn.norvovik.pccn.fragments;

import android.widget.AbsListView;

public interface ScrollTabHolder
{
	public void adjustScroll(int scrollHeight);

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
			int pagePosition);

}
