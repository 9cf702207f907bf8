/*
 * Feeds catalogue JSON to JsonConfigImporter.importFromStream and checks both its status code and
 * the content and theme rows it leaves. Status 1 is expected for a good import, 2 for unreadable
 * or incomplete JSON, and 3 for a json_version it does not accept. The last test re-imports one
 * course at several versions to see which update URL is stored for it.
 */
package com.pelrotia.app.francais4e.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.pelrotia.app.francais4e.FreshApp;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.dao.PageDao;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.model.Content;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogueImportTest {
    private Context context;

    /**
     * FreshApp.install runs before every test, and checks such as countAll being 0 assume it
     * leaves no content rows behind.
     */
    @Before
    public void freshInstall() throws Exception {
        FreshApp.install();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Encodes the text as UTF-8 bytes so that accented names such as Français reach the importer
     * intact; it returns the importer's status code.
     */
    private int importText(String json) {
        return JsonConfigImporter.importFromStream(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), context);
    }

    @Test
    public void theBundledCatalogueCreatesItsContentAndThemes() {
        // The bundled raw catalogue is expected to import with status 1 and leave its course not
        // yet installed, with sort order 2, prepackaged code 0 and two themes.
        assertEquals(1, JsonConfigImporter.importFromStream(context.getResources().openRawResource(R.raw.json), context));

        Content course = new DownloadDao(context).findCurrent();
        assertEquals("Français 4e", course.getName());
        assertFalse(course.isInstalled());
        assertEquals(2, course.getSortOrder());
        assertEquals(0, course.getPrepackagedCode());
        List<Chapter> themes = new PageDao(context).listByContentItem(course, true);
        assertEquals(2, themes.size());
        assertEquals("francais4e.cours.grammaire", themes.get(0).buildKey(course));
    }

    @Test
    public void aMalformedOrTooNewCatalogueIsRefused() {
        // Both refusals come before any row is written: the JSON cut off inside the array gives 2,
        // and json_version 2 gives 3. After both, countAll is still 0.
        assertEquals(2, importText("{ \"json_version\": 1, \"contents\": [ {"));
        assertEquals(3, importText("{ \"json_version\": 2, \"contents\": [] }"));
        assertEquals(0, new DownloadDao(context).countAll());
        // a content without its required fields stops the import
        assertEquals(2, importText("{ \"json_version\": 1, \"contents\": [ { \"id\": \"F4E\" } ] }"));
    }

    /**
     * Imports a one-course catalogue for id F4E at the given version with the given delta list,
     * asserts status 1, and returns the update URL stored for F4E. The expectations that follow
     * hold only if a re-import keeps the installed flag and version already on the row.
     */
    private String updateUrlFrom(int version, String deltas) {
        assertEquals(1, importText("{ \"json_version\": 1, \"contents\": [ { \"id\": \"F4E\", \"name\": \"Français 4e\", \"version\": "
                + version + ", \"in_app_android\": \"francais4e.cours\", \"latest_full\": \"full.zip\", \"free_chapters\": 2, "
                + "\"deltas\": [" + deltas + "], \"themes\": [] } ] }"));
        return new DownloadDao(context).findByUniqueId("F4E").getUpdateUrl();
    }

    @Test
    public void anInstalledCourseTakesTheFirstDeltaThatCoversItsGapOrElseTheFullPackage() {
        // The first import creates the F4E row, so it can be marked as installed at version 3
        // before the delta cases run.
        updateUrlFrom(3, "");
        DownloadDao contents = new DownloadDao(context);
        Content course = contents.findByUniqueId("F4E");
        course.setInstalled(true);
        course.setVersion(3);
        contents.update(course);

        // The course is installed at version 3. Catalogue version 5 leaves a gap of 2; d1 falls
        // short and d2.zip is the first delta whose id reaches 2. Version 8 leaves a gap of 5 that
        // no delta reaches, so full.zip is expected. Version 3 leaves no gap and no URL.
        String deltas = "{ \"id\": 1, \"delta_url\": \"d1.zip\" }, { \"id\": 2, \"delta_url\": \"d2.zip\" }, { \"id\": 4, \"delta_url\": \"d4.zip\" }";
        assertEquals("d2.zip", updateUrlFrom(5, deltas));
        assertEquals("full.zip", updateUrlFrom(8, deltas));
        assertEquals(null, updateUrlFrom(3, deltas));
    }
}
