package com.gallelio.model;

public class HighlightImpl implements HighLight {

    public enum HighlightStyle {
        Yellow, Green, Blue, Pink, Underline;

        /**
         * The class name in highlight entries, e.g. "highlight_blue".
         */
        public static String classForStyle(HighlightStyle style) {
            return "highlight_" + style.name().toLowerCase();
        }
    }

    private int chapter;
    private String content;
    private String rangy;
    private String type;

    public HighlightImpl() {
    }

    public HighlightImpl(int chapter, String content, String rangy, String type) {
        this.chapter = chapter;
        this.content = content;
        this.rangy = rangy;
        this.type = type;
    }

    @Override
    public int getChapter() {
        return chapter;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getRangy() {
        return rangy;
    }

    @Override
    public String getType() {
        return type;
    }
}
