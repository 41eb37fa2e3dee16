// Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls,
// with no ad service behind them (see README).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
