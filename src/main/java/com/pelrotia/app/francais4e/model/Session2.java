/*
 * Holds a session's id, label, level, attempt count and start time as plain values.
 */
package com.pelrotia.app.francais4e.model;

public class Session2 {

    private String label;

    /**
     * Until set, a session is at level 1 with 0 attempts and start time 0; setters store any value
     * without checks.
     */
    private int level = 1;
    private int attempts = 0;

    private long sessionId;
    private long startTime = 0;

    public void setSessionId(final long sessionId) {
        this.sessionId = sessionId;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setAttempts(final int attempts) {
        this.attempts = attempts;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    public int getAttempts() {
        return attempts;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getSessionId() {
        return sessionId;
    }
}
