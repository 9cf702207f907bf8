/*
 * Runs as a Robolectric test so that AesCipher and SecretKeys load as they do in the app, and it
 * rewrites two checked-in files under src/main/res/raw in place. Running it changes the working
 * tree, not only the test output. The catalogue that it updates is the same file that Launcher
 * publishes to the local API server.
 */
package com.pelrotia.app.francais4e;

import com.pelrotia.app.francais4e.util.crypto.AesCipher;
import com.pelrotia.app.francais4e.util.keys.SecretKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Rebuilds the bundled course package from its plain form in src/main/course: export.xml is
 * encrypted as AesCipher.loadExport reads it, html/ and images/ go in as they are. The catalogue's
 * last_full_size is set to the new size. Run it with {@code mvn -B test -Dtest=CoursePackager}.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursePackager {

    @Test
    public void pack() throws Exception {
        File course = new File("src/main/course");
        File zip = new File("src/main/res/raw/export_cours.zip");
        // The plain XML is read as UTF-8 before encryption.
        String xml = new String(Files.readAllBytes(new File(course, "export.xml").toPath()), StandardCharsets.UTF_8);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("export.xml"));
            // The cipher returns text, which is stored as US-ASCII bytes in the zip entry.
            out.write(AesCipher.encryptWithHexKey(xml, SecretKeys.XML_ENC_KEY.text, SecretKeys.XML_ENC_IV.text).getBytes(StandardCharsets.US_ASCII));
            for (String folder : new String[]{"html", "images"}) {
                // Entries follow the order that listFiles returns, which File does not define.
                for (File file : new File(course, folder).listFiles()) {
                    out.putNextEntry(new ZipEntry(folder + "/" + file.getName()));
                    out.write(Files.readAllBytes(file.toPath()));
                }
            }
        }
        // The zip's length is read only after the try block has closed the stream, so the size
        // recorded is the final one.
        File catalogue = new File("src/main/res/raw/json.json");
        String json = new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8);
        // Only the first "last_full_size": field followed by digits, with exactly one space after
        // the colon, is replaced.
        Files.write(catalogue.toPath(), json.replaceFirst("\"last_full_size\": \\d+", "\"last_full_size\": " + zip.length()).getBytes(StandardCharsets.UTF_8));
    }
}
