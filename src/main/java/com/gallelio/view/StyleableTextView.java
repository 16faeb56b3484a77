package com.gallelio.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class StyleableTextView extends TextView {

    /**
     * The platform typefaces that Config's font ids index.
     */
    private static final Typeface[] FONTS = {Typeface.SERIF, Typeface.SANS_SERIF, Typeface.MONOSPACE};

    public StyleableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomFont(int fontId) {
        setTypeface(FONTS[fontId]);
    }
}
