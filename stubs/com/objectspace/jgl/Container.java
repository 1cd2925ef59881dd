// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * A collection; serializable because the box cache and the event log are written to disk.
 * start()/finish() walk the elements (a map walks Pair(key, value)).
 */
public interface Container extends Serializable {

	ForwardIterator start();

	ForwardIterator finish();

	Object add(Object o);

	int size();

	Enumeration<Object> elements();
}
