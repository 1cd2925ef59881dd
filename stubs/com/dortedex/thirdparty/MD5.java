// Stand-in for com.dortedex.thirdparty.MD5: a small working replacement with only the members this project calls.
package com.dortedex.thirdparty;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of the text added so far (the low byte of each char). asHex() does not reset: later
 * Update calls add to the same text.
 */
public class MD5 {

	protected MessageDigest myDigest;

	public MD5() {
		try {
			myDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 not available: " + e);
		}
	}

	public MD5(String aText) {
		this();
		Update(aText);
	}

	public void Update(String aText) {
		byte[] bytes = new byte[aText.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) aText.charAt(i);
		}
		myDigest.update(bytes);
	}

	/**
	 * Lower-case hex digest of everything added so far.
	 */
	public String asHex() {
		byte[] hash;
		try {
			hash = ((MessageDigest) myDigest.clone()).digest();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException("MD5 cannot be cloned: " + e);
		}
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			hex.append(Character.forDigit((hash[i] >> 4) & 0xf, 16));
			hex.append(Character.forDigit(hash[i] & 0xf, 16));
		}
		return hex.toString();
	}
}
