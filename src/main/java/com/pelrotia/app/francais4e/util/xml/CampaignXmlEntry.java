/*
 * Holds the objects XmlImporter builds from one export: the content row plus one list per other
 * element type, each filled in document order. The fields are package-private so the importer
 * fills them directly. The getters return the live lists, so changes a caller makes show up in the
 * entry.
 */
package com.pelrotia.app.francais4e.util.xml;

import com.pelrotia.app.francais4e.model.Category;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.model.Exercise;
import com.pelrotia.app.francais4e.model.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one content package, as read from its export.xml: the content, its themes (Theme
 * table), their chapters (Chapter table), the exercises (Exercice table) and their questions
 * (Question table).
 */
public class CampaignXmlEntry {
    Content content;
    final List<Chapter> chapters = new ArrayList<Chapter>();
    final List<Category> categories = new ArrayList<Category>();
    final List<Question> tasks = new ArrayList<Question>();
    final List<Exercise> resources = new ArrayList<Exercise>();

    /**
     * Stays null until a Content element is read. XmlImporter.parse never returns an entry that
     * lacks one.
     */
    public Content getContent() {
        return content;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Question> getTasks() {
        return tasks;
    }

    public List<Exercise> getResources() {
        return resources;
    }
}
