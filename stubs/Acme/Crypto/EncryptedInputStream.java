// Stand-in for Acme.Crypto.EncryptedInputStream: a small working replacement with only the members this project calls.
package Acme.Crypto;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * Reads what an EncryptedOutputStream with the same key wrote.
 */
public class EncryptedInputStream extends CipherInputStream {

	public EncryptedInputStream(DesCipher aCipher, InputStream anIn) throws IOException {
		super(anIn, aCipher.makeCipher(Cipher.DECRYPT_MODE));
	}
}
