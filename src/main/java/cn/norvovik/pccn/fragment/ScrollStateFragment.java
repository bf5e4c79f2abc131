/*
 * Abstract list fragment that stores a scroll-state listener and its page position for subclasses;
 * its own onScrollStateChanged2 is final and does nothing.
 */
package cn.norvovik.pccn.fragment;

import android.support.v4.app.ListFragment;
import android.widget.AbsListView;

/**
 * 可以返回滑动状态的fragment
 */
public abstract class ScrollStateFragment extends ListFragment implements OnScrollStateListener {
	protected OnScrollStateListener scrollListener;
	// 在 ViewPager 中的页码 (PersonalPageActivity5 设置)
	public int position;

	@Override
	public final void onScrollStateChanged2(AbsListView view, int state) {
	}

	public final void setScrollListener(OnScrollStateListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}
