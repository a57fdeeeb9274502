/*
 * Lazily creates one shared manager that owns a single Facebook interstitial ad and keeps it
 * loaded. loadRepeatableAd builds the ad and its listener on the first call and requests a load on
 * every call. The listener calls it again after a dismissal or a click, so a fresh ad follows each
 * use. showRepeatableAd shows the ad only when a loaded, still valid one exists, and otherwise
 * starts a new load. loadRepeatableAd must run before showRepeatableAd, since the ad object is
 * created there.
 */
package com.zenletra.offlineplayer.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.zenletra.offlineplayer.MyApp;
import com.zenletra.offlineplayer.core.Constants;

public class AdsManager {

    public static final String TAG = AdsManager.class.getSimpleName();
    private static AdsManager INSTANCE;
    private InterstitialAd interstitialRepeat;
    private SharedPreferences prefs;
    private long lastAdTime;

    private AdsManager() {
        prefs = MyApp.getAppContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
    }

    public static AdsManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new AdsManager();
        return INSTANCE;
    }

    public void loadFacebookAds() {

    }


    public void loadRepeatableAd() {
        // The ad and its listener are created once; later calls reuse them and only request
        // another load.
        if (interstitialRepeat == null) {
            interstitialRepeat = new InterstitialAd(MyApp.getAppContext(), Constants.FB_INTERSTITIAL_PLACEMENT_ID);

            interstitialRepeat.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e(TAG, "Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Dismissal reloads the same ad object, so the next showRepeatableAd finds a
                    // freshly loaded ad.
                    Log.e(TAG, "Interstitial ad dismissed.");
                    //reload this ad
                    loadRepeatableAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d(TAG, "Interstitial ad clicked!");
                    //load after clicked
                    loadRepeatableAd();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d(TAG, "Interstitial ad impression logged!");
                }
            });
        }
        interstitialRepeat.loadAd();
    }

    public void showRepeatableAd() {
        // Shows only if loading finished and the ad has not been invalidated; any other state,
        // including a failed load, leads to a new load request instead of a show.
        if (interstitialRepeat.isAdLoaded() && !interstitialRepeat.isAdInvalidated())
            interstitialRepeat.show();
        else {
            //reload
            loadRepeatableAd();
        }
    }

}
