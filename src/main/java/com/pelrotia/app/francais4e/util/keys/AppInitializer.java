/*
 * Makes the key set ready once, at start-up.
 */
package com.pelrotia.app.francais4e.util.keys;

public class AppInitializer {

    /**
     * Builds the keys once, at the start of the application, before anything uses them.
     */
    public static void initialize() {
        // Any static call initialises SecretKeys; the returned array is not used.
        SecretKeys.values();
    }
}
