/*
 * Callback the curl turner uses to read and set the reader's page, get a view to screenshot, and
 * drive menu, lock and chapter changes.
 */
package com.gallelio.view;

import android.content.Context;
import android.view.View;

public interface CurlViewTurnerCallBack {

    Context getContext();

    View getViewForScreenshot();

    void hideOrShowMenu();

    void incrementChapter(int chapter);

    void hideMenu();

    void setPage(final int index);

    int getCurrentPage();

    int getPagesCount();

    void toggleLockedCurlView();

}
