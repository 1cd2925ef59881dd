// Stand-in for Acme.Crypto.DesCipher: a small working replacement with only the members this project calls.
package Acme.Crypto;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A DES key made from a text: its chars are folded (XOR) into 8 bytes. Used with a fixed IV in
 * CBC mode with PKCS5 padding, so only what this class wrote can be read back.
 */
public class DesCipher {

	protected static final byte[] IV = { 0x54, 0x68, 0x69, 0x6e, 0x57, 0x69, 0x7a, 0x64 };

	protected byte[] myKey = new byte[8];

	public DesCipher(String aKey) {
		for (int i = 0; i < aKey.length(); i++) {
			myKey[i % 8] ^= (byte) aKey.charAt(i);
		}
	}

	/**
	 * A new Cipher for Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
	 */
	Cipher makeCipher(int aMode) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(aMode, new SecretKeySpec(myKey, "DES"), new IvParameterSpec(IV));
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new IOException("DES not available: " + e);
		}
	}
}
