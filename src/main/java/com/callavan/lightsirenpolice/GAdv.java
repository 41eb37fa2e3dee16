/*
 * Loads an interstitial and a bottom banner ad for the activity passed to the constructor, and
 * lets callers show the interstitial after a delay. The constructor casts the context to an
 * Activity to find the banner view, so it needs an activity whose content view is already set.
 * After each close, the listener requests a fresh interstitial so a later showAD call has one
 * ready.
 */
package com.callavan.lightsirenpolice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GAdv extends Application {

    private static String TAG = "GAdv";
    //Interstitial Ad
    public InterstitialAd interstitial;
    private Context myActivity;
    Activity activity;

    public GAdv(Context act) {
        myActivity = act;
        activity = (Activity) act;

        //Interstitial Ad
        interstitial = new InterstitialAd(myActivity);
        interstitial.setAdUnitId(myActivity.getString(R.string.adv_inter));
        AdRequest.Builder build = new AdRequest.Builder();
        // Every id in this resource array is registered as a test device on both the interstitial
        // request and the banner request.
        String[] testDevice = myActivity.getResources().getStringArray(R.array.devices_id);
        for (int i = 0; i < testDevice.length; i++) {
            build.addTestDevice(testDevice[i]);
        }
        final AdRequest adRequest = build.build();
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Reloading here keeps an interstitial queued; without it only the first showAD
                // would find a loaded ad.
                interstitial.loadAd(adRequest);
            }
        });
        interstitial.loadAd(adRequest);


        //Bottom
        AdView adView = activity.findViewById(R.id.adv_bottom);
        AdRequest.Builder adrBuilder = new AdRequest.Builder();
        for (int i = 0; i < testDevice.length; i++) {
            adrBuilder.addTestDevice(testDevice[i]);
        }
        AdRequest adRequest2 = adrBuilder.build();
        adView.loadAd(adRequest2);
    }

    /**
     * The Handler posts on the calling thread's looper. If the ad has not finished loading when
     * the delay ends, nothing is shown and the call has no effect.
     */
    public void showAD(int time) {
        new Handler()
                .postDelayed(
                        new Runnable() {

                            @Override
                            public void run() {
                                if (interstitial != null
                                        && interstitial.isLoaded()) {
                                    interstitial.show();
                                }
                            }
                        }, time);
    }
}
