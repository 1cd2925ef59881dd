// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl;

/**
 * A key and value, as OrderedMap iterators return them and OrderedMap.add takes them.
 */
public class Pair {

	public Object first;
	public Object second;

	public Pair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}
}
