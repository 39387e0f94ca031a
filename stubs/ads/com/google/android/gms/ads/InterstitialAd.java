// Stand-in for the ad SDK's full-screen ad, which no registry serves here: no ad is ever to be
// had, so each load fails at once and the ad is never loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    /** The code this stand-in gives every failed load: there is no ad. */
    private static final int NO_AD = 1;

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) listener.onAdFailedToLoad(NO_AD);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
