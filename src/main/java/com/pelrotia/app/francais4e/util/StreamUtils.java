/*
 * Copies and reads whole streams through an 8 KB buffer. copyStream owns and closes both streams,
 * and readStreamAsString builds on it, so callers don't close them afterwards.
 */
package com.pelrotia.app.francais4e.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Copies the whole input to the output, then closes both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * The whole stream as UTF-8 text, or null when it can't be read.
     */
    public static String readStreamAsString(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copyStream(in, out);
            // Decoding waits until the copy has ended, so a multi-byte character split across two
            // buffer reads still decodes whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
