// Stand-in for Acme.Crypto.EncryptedOutputStream: a small working replacement with only the members this project calls.
package Acme.Crypto;

import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * Encrypts all that is written; close() writes the last (padded) block and closes anOut.
 */
public class EncryptedOutputStream extends CipherOutputStream {

	public EncryptedOutputStream(DesCipher aCipher, OutputStream anOut) throws IOException {
		super(anOut, aCipher.makeCipher(Cipher.ENCRYPT_MODE));
	}
}
