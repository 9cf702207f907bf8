/*
 * Encrypts and decrypts single string values with one AES key built from SecretKeys.DB_AES,
 * exchanging ciphertext as Base64 text. Both methods share one static Cipher. Each call re-inits
 * it in its own mode, and both are synchronized so the two cannot interleave on it.
 */
package com.pelrotia.app.francais4e.util.crypto;

import android.util.Base64;

import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.keys.SecretKeys;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DatabaseCrypt {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * The static block initializes this. If init fails it stays null, the NullPointerException is
	 * caught in each method, and both always return null.
	 */
	private static Cipher cipher;

	private static SecretKeySpec keySpec;

    static {
		// Only the first 16 bytes of the key text are used, giving AES-128. Shorter text throws
		// while the class loads.
		keySpec = new SecretKeySpec(
				SecretKeys.DB_AES.text.getBytes(),
				0,
				16,
				"AES");
	try {
			cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);

		} catch (Exception e) {
			Logger.error("Crypt", "Exception during encryption init: " + e);
		}
    }

    public static synchronized String encrypt(final String toBeEnciphered) {

        if (toBeEnciphered == null)
            return null;
        // An empty string is returned as is, not encrypted, so decrypt also passes it through
        // unchanged.
        if (toBeEnciphered.length() == 0)
            return toBeEnciphered;

		try {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);

			byte[] cipherText = cipher.doFinal(toBeEnciphered.getBytes(UTF8));
			return Base64.encodeToString(cipherText, Base64.DEFAULT);
		} catch (Exception e) {
			Logger.error("Crypt", "Exception during encryption: " + e);
			// A null result here cannot be told apart from a null input.
			return null;
		}
	}

    public static synchronized String decrypt(final String toBeDeciphered) {

        if (toBeDeciphered == null)
            return null;
        if (toBeDeciphered.length() == 0)
            return toBeDeciphered;

		try {
			cipher.init(Cipher.DECRYPT_MODE, keySpec);

			byte[] clearText = cipher
					.doFinal(Base64.decode(toBeDeciphered, Base64.DEFAULT));
			return new String(clearText, UTF8);
		} catch (Exception e) {
			Logger.error("Crypt ", "Exception during decryption: " + e);
			return null;
		}

	}
}
