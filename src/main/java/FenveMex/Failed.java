/*
 * Checked exception that carries a numeric error code next to its message. setErrorCode folds any
 * code above the highest named code into UNKNOWN_ERROR, and toString reports both the message and
 * the code.
 */
package FenveMex;

/**
 * 	Thrown in case of failure to complete an action regarding the FenveMex group.
 * 
 * @see			FenveMex.FenveMexMgr
 * @see			FenveMex.FenveMex 
 */

public class Failed extends Exception {
	
/***************************************************************************/
//	Error codes.

	public static final int NO_ERROR		= 0;
	public static final int BAD_PASSWORD	= 1;
	public static final int NO_SERVER_CONN	= 2;

	protected static final int MAX_KNOWN_ERROR   = NO_SERVER_CONN;

	public static final int UNKNOWN_ERROR = 99;
//--------------------------------------------------

	protected int   myErrorCode = UNKNOWN_ERROR;

/****************************************************************************/

	public Failed() {
		super();
	}

	public Failed(String msg) {
		super(msg);
	}

//---------------------------------------------------------------------------------/

	public void setErrorCode(int errCode) {
		
		// Only the upper bound is checked. With MAX_KNOWN_ERROR at 2, a code of 5 is stored as 99,
		// while codes up to 2 are kept as given.
		if (errCode>MAX_KNOWN_ERROR) {  // Sets an unknown value
			myErrorCode = UNKNOWN_ERROR;
		} else {
			myErrorCode = errCode;
		}
	}
	public int getErrorCode() {
		return myErrorCode;
	}
//---------------------------------------------------------------------------------/
	public String toString() {
		// Reads getMessage(), so an exception built with the no-argument constructor prints "null"
		// as its message.
		return new String(new StringBuffer().append("Failed exception : ").append(getMessage()).
										append(" , error code: ").append(myErrorCode).toString());
	}
}
