// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.Container;
import com.objectspace.jgl.InputIterator;
import com.objectspace.jgl.OutputIterator;
import com.objectspace.jgl.util.InsertIterator;

public class Copying {

	/**
	 * Adds every element of source to target (a map's elements are Pairs).
	 */
	public static void copy(Container source, Container target) {
		copy(source.start(), source.finish(), new InsertIterator(target));
	}

	/**
	 * Puts the elements from first up to (not including) last into out.
	 */
	public static void copy(InputIterator first, InputIterator last, OutputIterator out) {
		for (InputIterator it = (InputIterator) first.clone(); !it.equals(last); it.advance()) {
			out.put(it.get());
		}
	}
}
