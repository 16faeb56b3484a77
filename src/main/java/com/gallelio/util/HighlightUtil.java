package com.gallelio.util;

import android.content.Context;

import com.gallelio.model.HighlightImpl;

/**
 * Highlight entries ("min$max$number$class$page", as ObservableTextView.HighlightInfo parses them)
 * and the saved ones of each chapter, joined by '|'.
 */
public class HighlightUtil {

    private static final String PREFERENCES = "gallelio_highlights";

    public static String getRangy(int minCharPos, int maxCharPos, HighlightImpl.HighlightStyle style, int number, int pageNumber) {
        return minCharPos + "$" + maxCharPos + "$" + number + "$" + HighlightImpl.HighlightStyle.classForStyle(style) + "$" + pageNumber;
    }

    public static String getSavedRangy(Context context, int chapter) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(String.valueOf(chapter), "");
    }

    public static void saveRangy(Context context, int chapter, String rangy) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(String.valueOf(chapter), rangy).apply();
    }
}
