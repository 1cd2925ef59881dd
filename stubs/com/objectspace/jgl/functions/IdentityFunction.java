// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl.functions;

import com.objectspace.jgl.UnaryFunction;

public class IdentityFunction implements UnaryFunction {

	public Object execute(Object o) {
		return o;
	}
}
