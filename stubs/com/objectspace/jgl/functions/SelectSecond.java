// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl.functions;

import com.objectspace.jgl.Pair;
import com.objectspace.jgl.UnaryFunction;

/**
 * Pair -> its second (a map entry's value).
 */
public class SelectSecond implements UnaryFunction {

	public Object execute(Object pair) {
		return ((Pair) pair).second;
	}
}
