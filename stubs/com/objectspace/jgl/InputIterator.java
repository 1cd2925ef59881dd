// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl;

/**
 * Position in a container. equals is true for the same container and the same position, which is
 * how loops test for end().
 */
public interface InputIterator extends Cloneable {

	void advance();

	Object get();

	Object clone();
}
