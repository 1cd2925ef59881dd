// Stand-in for the outside library com.objectspace.jgl: a small working replacement on java.util with only the members this project calls.
package com.objectspace.jgl;

import java.io.Serializable;

public interface UnaryFunction extends Serializable {

	Object execute(Object o);
}
