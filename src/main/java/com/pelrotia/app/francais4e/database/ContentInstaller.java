package com.pelrotia.app.francais4e.database;

import android.app.Activity;
import android.content.Context;

import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.dao.LessonDao;
import com.pelrotia.app.francais4e.dao.PageDao;
import com.pelrotia.app.francais4e.dao.ResourceDao;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.dao.TaskDao;
import com.pelrotia.app.francais4e.model.Category;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.FileUtils;
import com.pelrotia.app.francais4e.util.xml.CampaignXmlEntry;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * <p>{@link ContentInstaller} allows removing, adding or updating the downloaded campaign
 * content.</p>
 */
public class ContentInstaller {
//region Fields

	/** Tag for debug purpose. */
	private static final String TAG = ContentInstaller.class.getName();
	private final DownloadDao campaignStore;
	private final PageDao entryStore;
	private final LessonDao itemStore;
	private final TaskDao mediaStore;
	private final ResourceDao attributeStore;
	private final Context context;
//endregion Fields

//region Constructors

	public ContentInstaller(Context pContext) {
		campaignStore = new DownloadDao(pContext);
		entryStore = new PageDao(pContext);
		itemStore = new LessonDao(pContext);
		mediaStore = new TaskDao(pContext);
		attributeStore = new ResourceDao(pContext);
		context = pContext;
	}
//endregion Constructors

//region Content

	/**
	 * Map the ids of the entries of the given units that carry a flag to a copy holding only these
	 * flags.
	 */
	private HashMap<String, Category> buildEntryMap(final Collection<Chapter> pUnits) {
		// Only entries marked purchased or unlocked are kept, as bare copies, so the flags survive a
		// re-import.
		final List<Category> allEntries = itemStore.listByThemes(pUnits);
		final HashMap<String, Category> map = new HashMap<>();

		for (Category e : allEntries) {
			// Entries with neither flag would restore nothing, so they are skipped.
			if (!(e.isLocked() || e.isPremium()))
				continue;

			final Category temp = new Category();
			temp.setId(e.getId());
			temp.setLocked(e.isLocked());
			temp.setPremium(e.isPremium());
			map.put(e.getImageName(), temp);
		}

		return map;
	}

	public static void restorePurchases(Activity pActivity, Set<String> pProjectIds,
	                                    boolean pShowDialog) {
		new RestorePurchasesTask(pProjectIds, pActivity, pShowDialog).execute();
	}

	/**
	 * Optionally delete units and remove the project's data from the database.
	 *
	 * @param pProjectId  Id of the project whose data is removed.
	 * @param pDeleteUnit Value indicating whether the units are deleted too.
	 */
	private void removeCampaignData(String pProjectId, boolean pDeleteUnit) {
		// Units are kept when pDeleteUnit is false, as updateCampaign does.
		if (pDeleteUnit)
			entryStore.deleteByContent(pProjectId);

		itemStore.deleteByUniqueIdPrefix(pProjectId);
		mediaStore.deleteByPrefix(pProjectId);
		attributeStore.deleteByUniqueIdPrefix(pProjectId);
	}

	/**
	 * Delete the local files of the given project.
	 */
	private void deleteCampaignFiles(String pProjectId) {
		FileUtils.deleteRecursively(new File(FileUtils.getExportSubPath(context, pProjectId)));
	}

	/**
	 * <p>Delete every unit that {@link PageDao#isSingleUnused(Chapter)} reports and whose project
	 * is not used by any session.</p>
	 *
	 * @see {@link SessionDao#existsForQuiz(String) existsForQuiz}
	 */
	public void removeOrphanedCampaigns() {
		final SessionDao campaignStore = new SessionDao(context);
		final List<Chapter> units =
				entryStore.listAll();

		for (Chapter u : units)
			if (entryStore.isSingleUnused(u) && !campaignStore.existsForQuiz(u.getSubtitle()))
				deleteCampaign(u.getSubtitle());
	}

	/**
	 * Erase the local files of a given {@link Content campaign}.
	 *
	 * @see {@link ContentInstaller#deleteCampaignFiles(String)  deleteCampaignFiles}
	 */
	public void clearCampaignFiles(Content pCampaign) {
		deleteCampaignFiles(pCampaign.getUid());
	}

	/**
	 * Remove the database data of a {@link Content campaign}.
	 *
	 * @param pDeleteUnit Value indicating whether the units are deleted too.
	 */
	public void removeCampaign(Content pCampaign, boolean pDeleteUnit) {
		removeCampaignData(pCampaign.getUid(), pDeleteUnit);
	}

	/**
	 * Replace the data of a campaign with the given entry.
	 */
	public void replaceCampaign(CampaignXmlEntry pCampaign) {
		final Content downloadedCampaign =
				pCampaign.getContent();

		removeCampaign(downloadedCampaign, true);
		entryStore.insertMany(pCampaign.getChapters());
		itemStore.insertMany(pCampaign.getCategories());
		mediaStore.insertMany(pCampaign.getTasks());
		attributeStore.insertMany(pCampaign.getResources());
	}

	/**
	 * Delete the campaign and all related data from both the database and files.
	 */
	public void deleteCampaign(String pProjectId) {
		removeCampaignData(pProjectId, true);
		deleteCampaignFiles(pProjectId);
	}

	/**
	 * Remove the campaign data and files, except the units, and save the campaign as inactive.
	 */
	public void updateCampaign(Content pCampaign) {
		removeCampaign(pCampaign, false);
		clearCampaignFiles(pCampaign);
		// Marked inactive so it counts as not installed until re-imported.
		pCampaign.setInstalled(false);
		campaignStore.update(pCampaign);
	}

	public void importCampaign(CampaignXmlEntry pXmlEntry) {
		if (null == pXmlEntry)
			throw new IllegalArgumentException("pXmlEntry can't be null");

		// All old data but the units is removed before inserting, so a re-import does not
		// duplicate rows; the units are updated in place and keep what the catalogue gave them.
		removeCampaign(pXmlEntry.getContent(), false);
		Content downloadedCampaign =
				campaignStore.findByUniqueId(pXmlEntry.getContent().getUid());

		if (null == downloadedCampaign) {
			pXmlEntry.getContent().setInstalled(true);
			campaignStore.insert(pXmlEntry.getContent());
		} else {
			downloadedCampaign.setInstalled(true);
			// Clears the download id and stores the new version while the existing row keeps its id.
			downloadedCampaign.setDownloadId(0L);
			downloadedCampaign.setVersion(pXmlEntry.getContent().getVersion());
			campaignStore.update(downloadedCampaign);
		}

		entryStore.saveAll(pXmlEntry.getChapters());
		itemStore.insertMany(pXmlEntry.getCategories());
		mediaStore.insertMany(pXmlEntry.getTasks());
		attributeStore.insertMany(pXmlEntry.getResources());
	}

	public void refreshCampaign(CampaignXmlEntry pXmlEntry) {
		if (null == pXmlEntry)
			throw new IllegalArgumentException("pXmlEntry can't be null");

		// The flags must be captured before importCampaign deletes the old entries.
		final HashMap<String, Category> entryMap = buildEntryMap(pXmlEntry.getChapters());
		importCampaign(pXmlEntry);

		// Restore the flags of the entries that existed before the import.
		if (entryMap.size() > 0) {
			final List<Category> entries = itemStore.listAll();

			for (Category e : entries) {
				// Entries not present before the import keep the flags they were imported with.
				if (entryMap.containsKey(e.getImageName())) {
					final Category temp = entryMap.get(e.getImageName());
					e.setLocked(temp.isLocked());
					e.setPremium(temp.isPremium());
					itemStore.update(e);
				}
			}
		}
	}
//endregion Content
}
