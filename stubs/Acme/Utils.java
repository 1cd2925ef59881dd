// Stand-in for Acme.Utils: a small working replacement with only the members this project calls.
package Acme;

import java.util.StringTokenizer;

public class Utils {

	/**
	 * Splits aStr at white space; no empty parts.
	 */
	public static String[] splitStr(String aStr) {
		StringTokenizer st = new StringTokenizer(aStr);
		String[] parts = new String[st.countTokens()];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = st.nextToken();
		}
		return parts;
	}
}
