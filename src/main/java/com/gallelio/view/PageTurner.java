/*
 * Contract for a page-turning overlay that is told which page shows.
 */
package com.gallelio.view;

import android.view.View;

public interface PageTurner {

    public void setPage(int page);

    public View getViewToOverlap();

}
