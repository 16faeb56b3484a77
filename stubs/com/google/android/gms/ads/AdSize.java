/*
 * Stand-in for the ad sizes of the Google Mobile Ads service, which is not rebuilt here.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
