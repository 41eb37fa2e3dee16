// Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls,
// with no ad service behind them (see README).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The banner shows as a plain grey block. */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd, test devices " + request.testDevices);
        setBackgroundColor(Color.GRAY);
    }
}
