/*
 * Holds a subject's id, name and sort order as plain values set and read through accessors, with
 * no checks on what is stored.
 */
package com.pelrotia.app.francais4e.model;

public class Subject {

    private String name;

    private int sortOrder;

    private long subjectId;

    public long getSubjectId() {
        return subjectId;
    }

    public void setSortOrder(final int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSubjectId(final long subjectId) {
        this.subjectId = subjectId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
