/*
 * Immutable pair of a chapter number and a highlight string, set once in the constructor and only
 * read back.
 */
package com.gallelio.model.event;

public class TextViewPosition {

    private final int chapter;
    private final String highLight;

    public TextViewPosition(int chapter, String highLight) {
        this.chapter = chapter;
        this.highLight = highLight;
    }


    public int getChapter() {
        return chapter;
    }

    public String getHighLight() {
        return highLight;
    }
}
