// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl;

/**
 * A container with positions 0..size()-1, as Sorting needs.
 */
public interface Sequence extends Container {

	Object at(int index);

	void put(int index, Object o);
}
