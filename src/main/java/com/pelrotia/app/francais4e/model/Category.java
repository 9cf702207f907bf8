/*
 * Data holder for a category with a name, a description, a level, a timestamp, image and thumbnail
 * names, and locked and premium flags. Its one query, listSubItems, asks TaskDao for Question rows
 * whose source equals this category's imageName, so that field links the two. legacyLevel is kept
 * apart from level, and its accessors are deprecated.
 */
package com.pelrotia.app.francais4e.model;

import android.content.Context;

import com.pelrotia.app.francais4e.dao.TaskDao;

import java.util.List;

public class Category {
    private long id;
    private String name, description;
    private int level;
    private long timestamp;
    private int legacyLevel;
    private String imageName;
    private String thumbnailName;
    private boolean locked;
    private boolean premium;

    public long getId() {
        return id;
    }

    /**
     * Builds an example Question with only source set and lets TaskDao's listByExample match on
     * it; a new TaskDao is made on each call.
     */
    public List<Question> listSubItems(Context context) {
        TaskDao adapter = new TaskDao(context);
        Question matchTask = new Question();
        matchTask.setSource(imageName);
        return adapter.listByExample(matchTask);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public int getLevel() {
        return level;
    }

    @Deprecated
    public void setLegacyLevel(int level) {
        this.legacyLevel = level;
    }

    public void setTimestamp(long madeTime) {
        this.timestamp = madeTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getName() {
        return name;
    }

    public void setImageName(String navigationXmlFile) {
        // The value stored here is the key listSubItems matches against Question source.
        this.imageName = navigationXmlFile;
    }

    @Deprecated
    public int getLegacyLevel() {
        return legacyLevel;
    }

    public void setThumbnailName(String thumbnailIcon) {
        this.thumbnailName = thumbnailIcon;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Either flag is enough: a premium category that is not locked is still restricted.
     */
    public boolean isRestricted() {
        return isLocked() || isPremium();
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isLocked() {
        return locked;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getImageName() {
        return imageName;
    }

    public String getThumbnailName() {
        return thumbnailName;
    }

    @Override
    public String toString() {
        // Only the name is returned, so an unnamed category prints as "null".
        return name;
    }
}
