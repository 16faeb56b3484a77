package com.gallelio.ui.folio.presenter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.readium.r2_streamer.model.publication.EpubPublication;

import java.io.IOException;
import java.net.URL;

public class MainPresenter {

    private static final String TAG = "MainPresenter";

    private final MainMvpView mainMvpView;

    public MainPresenter(MainMvpView mainMvpView) {
        this.mainMvpView = mainMvpView;
    }

    /**
     * Fetches and parses the manifest off the main thread, then hands the publication to the view
     * on the main thread.
     */
    public void parseManifest(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final EpubPublication publication = new ObjectMapper().readValue(new URL(url), EpubPublication.class);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mainMvpView.onLoadPublication(publication);
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "Reading the manifest " + url + " failed", e);
                }
            }
        }).start();
    }
}
