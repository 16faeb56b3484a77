package com.gallelio.ui.folio.presenter;

import org.readium.r2_streamer.model.publication.EpubPublication;

public interface MainMvpView {

    void onLoadPublication(EpubPublication publication);
}
