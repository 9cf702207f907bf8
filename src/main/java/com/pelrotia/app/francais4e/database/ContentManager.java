/*
 * Static helpers that read lessons, pages, downloads and notes through DAOs to unlock chapters,
 * test availability and compute progress. Unlocking marks as purchased the LessonDao entry keyed
 * by a chapter's getThumbnailUrl value, and availability checks fall back to allChaptersUnlocked,
 * which inspects listChapters for the given id. Every call builds its own DAOs from the context.
 */
package com.pelrotia.app.francais4e.database;

import android.content.Context;

import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.dao.LessonDao;
import com.pelrotia.app.francais4e.dao.NoteDao;
import com.pelrotia.app.francais4e.dao.PageDao;
import com.pelrotia.app.francais4e.model.Category;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.model.UserResult;
import com.pelrotia.app.francais4e.util.AppPreferences;

import java.util.List;
import java.util.Set;

public class ContentManager {

    /**
     * Lists the LessonDao entries whose parent is the given id.
     */
    public static List<Category> listChapters(Context context, String campaignId) {

        LessonDao dao = new LessonDao(context);
        return dao.listByParent(campaignId);
    }

    public static void enableContents(Context context, Content content) {

        PageDao pageDao = new PageDao(context);
        LessonDao lessonDao = new LessonDao(context);

        List<Chapter> chapterList = pageDao.listByContentItem(content);
        for(Chapter chapter : chapterList)
        {
            lessonDao.setPurchased(chapter.getThumbnailUrl(), true);
        }
    }

    public static void enableContentsById(Set<String> ids, Context context) {

        PageDao pageDao = new PageDao(context);
        DownloadDao dao = new DownloadDao(context);
        LessonDao lessonDao = new LessonDao(context);

        // Scans every page chapter, looks up its content by getSubtitle and unlocks the chapter
        // only when the key built from chapter and content is in ids; this costs one content
        // lookup per chapter.
        List<Chapter> chapterList = pageDao.listAll();
        for(Chapter chapter : chapterList)
        {
            Content content = dao.findByUniqueId(chapter.getSubtitle());
            if(ids.contains(chapter.buildKey(content))) {
                lessonDao.setPurchased(chapter.getThumbnailUrl(), true);
            }
        }
    }

    public static boolean isUnlocked(Context context, Chapter chapter) {

        return allChaptersUnlocked(context, chapter.getThumbnailUrl());
    }

    /**
     * Percentage of chapters with a passing result for the current player, truncated: 3 passing
     * results out of 8 chapters gives 37.5, returned as 37. With no chapters and no results,
     * 0.0/0.0 is NaN, which casts to 0.
     */
    public static int getCompletionPercent(Context context, String campaignId) {

        // get total number of chapters
        int chapters = listChapters(context, campaignId).size();

        //count the valid notes
        NoteDao dao = new NoteDao(context);
        UserResult userExample = new UserResult();
        userExample.setLabel(campaignId);
        // The stored player_id goes into the example's time field, so only this player's results
        // are listed.
        userExample.setTime(AppPreferences.getInstance(context).getLongValue("player_id"));

        int completed = 0;
        for (UserResult result : dao.listByExample(userExample)) {

            // Only scores of 13 or more count as completed.
            if(result.getScore() >= 13) {
                completed++;
            }
        }

        double percent = ((double)completed/(double) chapters) * 100;
        return (int) percent;
    }

    /**
     * True when the chapter is single and unused, or when its content is found and accessible;
     * otherwise, and also when no chapter has this uniqueId, the answer comes from
     * allChaptersUnlocked with uniqueId as the parent id.
     */
    public static boolean isContentAvailable(Context context, String uniqueId) {
        PageDao dao = new PageDao(context);
        Chapter chapter = dao.findByUniqueId(uniqueId);
        if (chapter != null) {
            if(dao.isSingleUnused(chapter)) {
                return true;
            }

            String contentUid = chapter.getSubtitle();
            DownloadDao downloadDao = new DownloadDao(context);
            Content content = downloadDao.findByUniqueId(contentUid);

            if (content != null) {
                if (content.isAccessible()) {
                    return true;
                }
            }
        }

        return allChaptersUnlocked(context, uniqueId);
    }

    /**
     * Returns true for an empty list or when every entry's isLocked() is true; the first entry
     * with isLocked() false ends the scan with false.
     */
    private static boolean allChaptersUnlocked(Context context, String campaignId) {

        List<Category> chapters = listChapters(context, campaignId);
        for(Category chapter : chapters)
        {
            if(!chapter.isLocked()) {
                return false;
            }
        }

        return true;
    }

}
