// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.Container;

import java.util.Enumeration;

public class Printing {

	/**
	 * Prints the container to System.out as Name(e1, e2, ...).
	 */
	public static void println(Container c) {
		StringBuilder b = new StringBuilder(c.getClass().getSimpleName()).append('(');
		for (Enumeration<Object> e = c.elements(); e.hasMoreElements(); ) {
			b.append(e.nextElement());
			if (e.hasMoreElements()) {
				b.append(", ");
			}
		}
		System.out.println(b.append(')'));
	}
}
