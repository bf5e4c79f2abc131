/*
 * Caches findViewById results per root view in a SparseArray stored as that root's tag, so
 * repeated lookups of the same id skip the tree search.
 */
package cn.norvovik.pccn.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 视图查找器
 */
public final class ViewFinder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewCached(View root, int viewId) {
		// 以 tag 缓存已查找过的子视图
		SparseArray<View> cache = (SparseArray<View>) root.getTag();
		// The root's tag must be null or this cache; any other tag object fails the cast above
		// with ClassCastException.
		if (cache == null) {
			cache = new SparseArray<View>();
			root.setTag(cache);
		}
		View cachedView = cache.get(viewId);
		if (cachedView == null) {
			cachedView = root.findViewById(viewId);
			cache.put(viewId, cachedView);
		}
		return (T) cachedView;
	}
}
