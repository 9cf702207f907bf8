/*
 * Holds one chapter's data as plain fields filled through setters, and narrows the date-window
 * check inherited from DatedItem. The window is consulted only when both start and end text are
 * set; otherwise the chapter counts as active. buildKey joins a Content's package name and the
 * slug into a key, and copyFrom refreshes the display fields from another instance.
 */
package com.pelrotia.app.francais4e.model;

/**
 * Class which holds the data corresponding to a chapter
 */
public class Chapter extends DatedItem {

    private long chapterId;
    private long lastUpdated;

    private String title;
    private String slug;
    private String thumbnailUrl;
    private String subtitle;
    private String startText;
    private String endText;

    private int position;

    /**
     * Example: package name "a.b" and slug "verbes" give "a.b.verbes"; a null slug puts the text
     * "null" into the key.
     */
    public String buildKey(Content content) {
        return content.getPackageName() + "." + getSlug();
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    public void setChapterId(final long chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * Copies only title, position, lastUpdated and subtitle; id, slug, thumbnail and the start and
     * end texts keep their current values.
     */
    public void copyFrom(final Chapter chapter) {
        this.title = chapter.title;
        this.position = chapter.position;
        this.lastUpdated = chapter.lastUpdated;
        this.subtitle = chapter.subtitle;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public boolean isActive() {
        // If either bound is missing, the window check is skipped and the chapter is treated as
        // active.
        if(getStartText() != null && getEndText() != null){
            return super.isActive();
        }

        return true;
    }

    public void setLastUpdated(final long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setThumbnailUrl(final String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSlug(final String slug) {
        this.slug = slug;
    }

    public void setEndText(final String endText) {
        this.endText = endText;
    }

    /**
     * DatedItem reads the start of the window from this value.
     */
    @Override
    public String getStartText() {
        return this.startText;
    }

    public void setStartText(final String startText) {
        this.startText = startText;
    }

    /**
     * DatedItem reads the end of the window from this value.
     */
    @Override
    public String getEndText() {
        return this.endText;
    }

    public long getChapterId() {
        return this.chapterId;
    }

    public int getPosition() {
        return this.position;
    }

    public String getTitle() {
        return title;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSlug() {
        return slug;
    }

    @Override
    public String toString() {
        // Returns the title, which stays null until setTitle is called.
        return this.title;
    }
}
