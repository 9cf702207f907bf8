/*
 * Builds random nonces from a shared SecureRandom by appending base-36 renderings of random ints,
 * each up to six characters, until the length is reached, then truncating. For example, two
 * six-character pieces give 12 characters, cut to 10.
 */
package com.pelrotia.app.francais4e.util.license2;

import java.security.SecureRandom;

public class NonceGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();
    public static String generateNonce() {
        return generateNonce(10);
    }

    public static String generateNonce(int length) {
        String nonce = "";
        while (nonce.length() < length) {
            int i = RANDOM.nextInt();
            if (i < 0) {
                i = -i;
            }
            nonce = nonce + Integer.toString(i, 36);
        }
        return nonce.substring(0, length);
    }
}
