/*
 * Callback for asking for pagination and reporting page numbers and counts.
 */
package com.gallelio.ui.folio.fragment;

public interface ReaderCallBack {

    void requestPagination();
    void updatePagesInfo(int pageNumber,int currentItem,int itemVisible,int numberOfPages);
}
