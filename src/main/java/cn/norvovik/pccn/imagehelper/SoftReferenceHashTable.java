/*
 * Maps keys to softly held values that the garbage collector may reclaim, and treats a cleared
 * reference like a missing key; put and remove return the previous value, or null if it was absent
 * or cleared.
 */
package cn.norvovik.pccn.imagehelper;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftReferenceHashTable<K,V> {
	Hashtable<K,SoftReference<V>> mTable = new Hashtable<K,SoftReference<V>>();
	public V put(K key, V value) {
		SoftReference<V> old = mTable.put(key, new SoftReference<V>(value));
		return old == null ? null : old.get();
	}
	
	public V get(K key) {
		SoftReference<V> val = mTable.get(key);
		V ret = val == null ? null : val.get();
		// Cleared entries are dropped on read so dead references don't pile up in the table.
		if (ret == null)
			mTable.remove(key);
		return ret;
	}
	public V remove(K k) {
		SoftReference<V> v = mTable.remove(k);
		return v == null ? null : v.get();
	}
}
