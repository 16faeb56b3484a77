package com.gallelio.ui.base;

public interface OnSaveHighlight {

    void onFinished();
}
