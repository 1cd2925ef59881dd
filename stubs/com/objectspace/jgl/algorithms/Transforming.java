// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.Container;
import com.objectspace.jgl.InputIterator;
import com.objectspace.jgl.OutputIterator;
import com.objectspace.jgl.UnaryFunction;

public class Transforming {

	public static void transform(Container c, OutputIterator out, UnaryFunction fn) {
		transform(c.start(), c.finish(), out, fn);
	}

	/**
	 * Puts fn(element) into out for the elements from first up to (not including) last.
	 */
	public static void transform(InputIterator first, InputIterator last, OutputIterator out, UnaryFunction fn) {
		for (InputIterator it = (InputIterator) first.clone(); !it.equals(last); it.advance()) {
			out.put(fn.execute(it.get()));
		}
	}
}
