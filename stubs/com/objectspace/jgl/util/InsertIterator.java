// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl.util;

import com.objectspace.jgl.Container;
import com.objectspace.jgl.OutputIterator;

/**
 * Output iterator whose put adds to a container.
 */
public class InsertIterator implements OutputIterator {

	private final Container myTarget;

	public InsertIterator(Container target) {
		myTarget = target;
	}

	public void put(Object o) {
		myTarget.add(o);
	}
}
