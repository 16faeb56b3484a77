package com.gallelio;

/**
 * Reading settings. Only night mode can be changed and saved (AppUtil); font and font size keep
 * their defaults.
 */
public class Config {

    public static final int COLORBACKGROUND_NIGHTMODE_ON = 0xFF1E1E1E;
    public static final int COLORBACKGROUND_NIGHTMODE_OFF = 0xFFFFFFFF;
    public static final int COLORFONT_NIGHTMODE_ON = 0xFFE0E0E0;
    public static final int COLORFONT_NIGHTMODE_OFF = 0xFF212121;

    /**
     * Index of a platform typeface in StyleableTextView: serif.
     */
    private final int font = 0;
    /**
     * A size step, turned into sp by getFontSizeEffective.
     */
    private final int fontSize = 2;
    private boolean nightMode;

    public Config(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public int getFont() {
        return font;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Size in sp of a size step: 12 sp for step 0, two more for each step.
     */
    public int getFontSizeEffective(int fontSize) {
        return 12 + 2 * fontSize;
    }

    /**
     * A colour resource id.
     */
    public int getThemeColor() {
        return R.color.theme_color;
    }

    public int getBackgroundColor() {
        return nightMode ? COLORBACKGROUND_NIGHTMODE_ON : COLORBACKGROUND_NIGHTMODE_OFF;
    }
}
