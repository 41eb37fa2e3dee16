// Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls,
// with no ad service behind them (see README).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** A load succeeds at once. */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd, test devices " + request.testDevices);
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A loaded ad counts as shown and then closed by the user. */
    public void show() {
        if (loaded) {
            loaded = false;
            Log.i(TAG, "shown " + adUnitId);
            listener.onAdClosed();
        }
    }
}
