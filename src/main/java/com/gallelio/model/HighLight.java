package com.gallelio.model;

/**
 * A highlight of a chapter: its text, its entry (see HighlightUtil.getRangy) and its style class.
 */
public interface HighLight {

    enum HighLightAction {
        NEW, DELETE, MODIFY
    }

    int getChapter();

    String getContent();

    String getRangy();

    String getType();
}
