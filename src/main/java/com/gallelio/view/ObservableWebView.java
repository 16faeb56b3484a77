package com.gallelio.view;

/**
 * Holds the toolbar callbacks that the reader's page views use.
 */
public class ObservableWebView {

    public interface ToolBarListener {
        void showToolBarIfNotVisible();

        void hideToolBarIfVisible();
    }
}
