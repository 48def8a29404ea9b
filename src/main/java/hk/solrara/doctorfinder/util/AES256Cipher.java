/*
 * Turns a string into Base64 ciphertext and back. Both public methods build a fresh Cipher through
 * cipher() with the same IV, so decrypt reverses encrypt only when given the identical key string.
 * A new Cipher is made for each call, so calls share no state.
 */
package hk.solrara.doctorfinder.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS5 padding and a zero IV. The key string must be 32 bytes in UTF-8.
 */
public class AES256Cipher {

	private static final byte[] IV = new byte[16];

	/** Returns the Base64 text (no line breaks) of the encrypted UTF-8 bytes of text. */
	public String encrypt(String text, String key) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/** Returns the text that encrypt gave as Base64 with the same key. */
	public String decrypt(String base64, String key) throws Exception {
		// A wrong key or altered ciphertext usually fails the padding check in doFinal and throws
		// instead of returning text.
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(base64, Base64.NO_WRAP)), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// init rejects a key whose UTF-8 form is not a valid AES key length, for example a 31-byte
		// string.
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV));
		return cipher;
	}
}
