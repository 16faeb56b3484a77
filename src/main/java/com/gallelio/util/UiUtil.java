package com.gallelio.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class UiUtil {

    /**
     * Tints the drawable with a colour resource.
     */
    public static void setColorToImage(Context context, int colorResId, Drawable drawable) {
        drawable.mutate().setColorFilter(context.getResources().getColor(colorResId), PorterDuff.Mode.SRC_ATOP);
    }
}
