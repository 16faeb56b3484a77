/*
 * Stand-in for the banner view of the Google Mobile Ads service, which is not rebuilt here: it
 * keeps its unit id, size and last request, and fetches and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private String adUnitId;
    private AdSize adSize;
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Only stores the request; the library's AdView loads and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
        lastRequest = adRequest;
    }
}
