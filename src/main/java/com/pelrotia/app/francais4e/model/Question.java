/*
 * Holds one question's data. text and hint are encrypted with DatabaseCrypt when set and decrypted
 * by their getters, while the other texts are stored as given. The type can be set from a
 * QuestionType or from its ordinal position. hasAnyContent tells whether a hint or an illustration
 * is attached.
 */
package com.pelrotia.app.francais4e.model;

import com.pelrotia.app.francais4e.util.crypto.DatabaseCrypt;

public class Question {

    /**
     * text and hint only receive DatabaseCrypt output from their setters; getText and getHint
     * decrypt on every read.
     */
    private String text;
    private String hint;
    private String illustration;
    private String category;
    private String instruction;
    private String source;
    private String explanation;

    private QuestionType type;
    private int order;
    private long questionId;

    private long timestamp;

    /**
     * Positions map to 0 UNKNOW, 1 MONOQUESTION, 2 SEQUENTIAL; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setType(final int pos) {
        this.type = QuestionType.values()[pos];
    }

    public void setQuestionId(final long questionId) {
        this.questionId = questionId;
    }

    public void setType(final QuestionType type) {
        this.type = type;
    }

    public void setText(final String text) {
        this.text = DatabaseCrypt.encrypt(text);
    }

    public void setOrder(final int order) {
        this.order = order;
    }

    @Deprecated
    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public void setHint(final String hint) {
        this.hint = DatabaseCrypt.encrypt(hint);
    }

    public String getText() {
        return DatabaseCrypt.decrypt(text);
    }

    public void setIllustration(final String illustration) {
        this.illustration = illustration;
    }

    public QuestionType getType() {
        return type;
    }

    public void setInstruction(final String instruction) {
        this.instruction = instruction;
    }

    public String getHint() {
        return DatabaseCrypt.decrypt(hint);
    }

    public void setExplanation(final String explanation) {
        this.explanation = explanation;
    }

    public String getIllustration() {
        return illustration;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setSource(final String source) {
        this.source = source;
    }

    public String getExplanation() {
        return explanation;
    }

    @Deprecated
    public long getTimestamp() {
        return timestamp;
    }

    public long getQuestionId() {
        return questionId;
    }

    public int getOrder() {
        return order;
    }

    public String getCategory() {
        return category;
    }

    public String getSource() {
        return source;
    }

    public boolean hasAnyContent() {
        // An illustration alone is enough; category, instruction, source and explanation are not
        // considered.
        return getHint() != null || getIllustration() != null;
    }

    @Override
    public String toString() {
        return this.text;
    }

    /**
     * setType(int) indexes values() by position, so adding a constant anywhere but the end changes
     * what stored positions mean.
     */
    public enum QuestionType {
        UNKNOW,
        MONOQUESTION,
        SEQUENTIAL
    }
}
