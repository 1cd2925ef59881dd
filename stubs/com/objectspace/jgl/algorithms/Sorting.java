// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Sequence;

public class Sorting {

	/**
	 * Sorts seq in place so that no element is less than the one before it. Stable (merge sort):
	 * elements neither less than the other keep their order. Asks only less(later, earlier), so an
	 * inconsistent predicate gives some order but no exception.
	 */
	public static void sort(Sequence seq, BinaryPredicate less) {
		Object[] a = new Object[seq.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = seq.at(i);
		}
		mergeSort(a, new Object[a.length], 0, a.length, less);
		for (int i = 0; i < a.length; i++) {
			seq.put(i, a[i]);
		}
	}

	private static void mergeSort(Object[] a, Object[] tmp, int lo, int hi, BinaryPredicate less) {
		if (hi - lo < 2) {
			return;
		}
		int mid = (lo + hi) >>> 1;
		mergeSort(a, tmp, lo, mid, less);
		mergeSort(a, tmp, mid, hi, less);
		System.arraycopy(a, lo, tmp, lo, hi - lo);
		int l = lo;
		int r = mid;
		for (int i = lo; i < hi; i++) {
			if (r >= hi || (l < mid && !less.execute(tmp[r], tmp[l]))) {
				a[i] = tmp[l++];
			} else {
				a[i] = tmp[r++];
			}
		}
	}
}
