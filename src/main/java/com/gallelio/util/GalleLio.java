package com.gallelio.util;

import android.content.Context;
import android.content.Intent;

import com.gallelio.model.HighLight;
import com.gallelio.ui.base.OnSaveHighlight;
import com.gallelio.ui.folio.activity.FolioActivity;

import java.util.List;

/**
 * Opens books in the reader and passes the reader's highlight changes to the registered listener.
 */
public class GalleLio {

    private static OnHighlightListener onHighlightListener;

    protected final Context context;

    public GalleLio(Context context) {
        this.context = context;
    }

    public Class<?> getFolioActivityClass() {
        return FolioActivity.class;
    }

    public void openBook(int rawId) {
        Intent intent = new Intent(context, getFolioActivityClass());
        intent.putExtra(FolioActivity.INTENT_EPUB_RAW_ID, rawId);
        intent.putExtra(FolioActivity.INTENT_EPUB_SOURCE_TYPE, FolioActivity.EpubSourceType.RAW);
        context.startActivity(intent);
    }

    public void registerHighlightListener(OnHighlightListener onHighlightListener) {
        GalleLio.onHighlightListener = onHighlightListener;
    }

    public void unregisterHighlightListener() {
        onHighlightListener = null;
    }

    /**
     * Adds the highlights to their chapters' saved ones, then calls onFinished.
     */
    public void saveReceivedHighLights(List<HighLight> highLights, OnSaveHighlight onSaveHighlight) {
        for (HighLight highLight : highLights) {
            HighlightUtil.saveRangy(context, highLight.getChapter(),
                    HighlightUtil.getSavedRangy(context, highLight.getChapter()) + "|" + highLight.getRangy());
        }
        onSaveHighlight.onFinished();
    }

    /**
     * Called by the reader for each highlight that it adds or deletes.
     */
    public static void onHighlight(HighLight highLight, HighLight.HighLightAction action) {
        if (onHighlightListener != null) {
            onHighlightListener.onHighlight(highLight, action);
        }
    }
}
