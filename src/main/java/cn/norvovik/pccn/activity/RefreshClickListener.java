/*
 * Reloads the brand list on pull-to-refresh when the activity has a category id; with no id it
 * starts no load.
 */
package cn.norvovik.pccn.activity;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshClickListener implements SwipeRefreshLayout.OnRefreshListener {
	final BrandChoiceActivity1 activity;

	RefreshClickListener(BrandChoiceActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh() {
		if (activity.catId != null) {
			activity.refreshLayout.setRefreshing(true);
			activity.loadBrands();
		}
	}
}
