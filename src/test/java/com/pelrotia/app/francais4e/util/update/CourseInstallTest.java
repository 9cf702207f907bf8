/*
 * Imports the bundled catalogue, installs its course through DownloadManager2.processJob, and
 * checks the rows and files the install writes, or that a bad package leaves nothing. The install
 * helper builds a job with DownloadTask.create, runs its onBegin and then sets localPath: a
 * downloaded zip for the refusal cases, or null for the bundled package. Status 777 is expected
 * for a completed install and 776 for a refused one.
 */
package com.pelrotia.app.francais4e.util.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.pelrotia.app.francais4e.FreshApp;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.dao.LessonDao;
import com.pelrotia.app.francais4e.dao.PageDao;
import com.pelrotia.app.francais4e.dao.ResourceDao;
import com.pelrotia.app.francais4e.model.Category;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.model.Exercise;
import com.pelrotia.app.francais4e.util.FileUtils;
import com.pelrotia.app.francais4e.util.json.JsonConfigImporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CourseInstallTest {
    private Context context;
    private Content course;

    @Before
    public void importTheBundledCatalogue() throws Exception {
        FreshApp.install();
        context = RuntimeEnvironment.getApplication();
        // Registers 2^20 blocks for the data directory, half of them free and available, so that
        // the install sees free space there under Robolectric.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        JsonConfigImporter.importFromStream(context.getResources().openRawResource(R.raw.json), context);
        course = new DownloadDao(context).findCurrent();
    }

    /** Installs the course from the given downloaded package, or from the bundled one. */
    private int install(File downloaded) {
        DownloadJob job = DownloadTask.create(course, null);
        job.onBegin(context);
        job.localPath = downloaded == null ? null : downloaded.getPath();
        return DownloadManager2.getInstance(context).processJob(job).status;
    }

    @Test
    public void theBundledPackageWritesTheRowsOfEveryTable() {
        // After a 777, each table is read back: two pages for F4E, two lessons under F4E.T1, and
        // an exercise found through an example whose audioUrl holds F4E.T1.C1.E2.Q1. The extracted
        // HTML file must also be on disk under the export path.
        assertEquals(777, install(null));

        assertTrue(new DownloadDao(context).findCurrent().isInstalled());
        assertEquals(2, new PageDao(context).listByContent("F4E").size());
        List<Category> chapters = new LessonDao(context).listByParent("F4E.T1");
        assertEquals(2, chapters.size());
        assertEquals("accord_adjectif.html", chapters.get(1).getDescription());
        Exercise example = new Exercise();
        example.setAudioUrl("F4E.T1.C1.E2.Q1");
        Exercise selection = new ResourceDao(context).getByExample(example);
        assertEquals(Exercise.ExerciseType.TEXTSELECTION, selection.getExerciseType());
        assertEquals("0;8", selection.getExpectedAnswer());
        assertTrue(new File(FileUtils.getExportSubPath(context, "F4E"), "html/accord_adjectif.html").exists());
    }

    @Test
    public void aPackageWithoutExportOrWithACorruptOneIsRefused() throws Exception {
        // 776 is expected both for a zip with no export.xml and for one whose export.xml is cut to
        // its first 64 characters. Afterwards the course must still be uninstalled with no lesson
        // rows, so a refused package leaves no partial install.
        assertEquals(776, install(zip("lisez-moi.txt", "pas d'export")));
        assertEquals(776, install(zip("export.xml", bundledExport().substring(0, 64))));

        assertFalse(new DownloadDao(context).findCurrent().isInstalled());
        assertEquals(0, new LessonDao(context).listAll().size());
    }

    /**
     * Skips entries of the bundled raw zip until one is named export.xml. The loop assumes that
     * entry exists: past the last entry, getNextEntry returns null and the call on it throws.
     */
    private String bundledExport() throws Exception {
        try (ZipInputStream in = new ZipInputStream(context.getResources().openRawResource(R.raw.export_cours))) {
            while (!in.getNextEntry().getName().equals("export.xml")) {
            }
            // US-ASCII maps each byte to one char. For an ASCII file, the 64-char cut in the
            // refusal test therefore keeps the first 64 bytes when it is written back as UTF-8.
            return new String(readAll(in), StandardCharsets.US_ASCII);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        // At this point ZipInputStream reports end of stream at the end of the current entry, so
        // this returns only export.xml's bytes.
        return in.readAllBytes();
    }

    /**
     * Writes a one-entry zip into the cache directory. Try-with-resources closes the stream, which
     * writes the zip's central directory, before the file is returned for install to read.
     */
    private File zip(String name, String text) throws Exception {
        File file = File.createTempFile("paquet", ".zip", context.getCacheDir());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }
}
