// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.Container;
import com.objectspace.jgl.InputIterator;
import com.objectspace.jgl.UnaryPredicate;

public class Finding {

	/**
	 * The first position whose element satisfies pred, or the container's finish().
	 */
	public static InputIterator findIf(Container c, UnaryPredicate pred) {
		return findIf(c.start(), c.finish(), pred);
	}

	/**
	 * The first position from first (a copy; first is not moved) whose element satisfies pred,
	 * or last.
	 */
	public static InputIterator findIf(InputIterator first, InputIterator last, UnaryPredicate pred) {
		InputIterator it = (InputIterator) first.clone();
		while (!it.equals(last) && !pred.execute(it.get())) {
			it.advance();
		}
		return it;
	}
}
