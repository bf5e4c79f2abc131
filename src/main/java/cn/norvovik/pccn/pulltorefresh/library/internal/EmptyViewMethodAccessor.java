/*
 * Declares two separate methods for handing an empty-state view to a list.
 */
package cn.norvovik.pccn.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
