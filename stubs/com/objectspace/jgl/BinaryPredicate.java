// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl;

import java.io.Serializable;

/**
 * Serializable because OrderedMap keeps its predicate and is written to disk.
 */
public interface BinaryPredicate extends Serializable {

	boolean execute(Object a, Object b);
}
