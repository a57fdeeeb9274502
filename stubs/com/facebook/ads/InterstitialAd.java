/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), an ad service that is not served:
 * only the members that AdsManager calls, with no network. A load fills at once; show has no ad
 * screen to put up, so it reports the display and then the dismissal, as if the user closed the
 * ad straight away, and spends the ad.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean shown;

    /**
     * Both arguments are ignored, whereas the library's InterstitialAd keeps the placement ID to
     * request its ad.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        shown = false;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return shown;
    }

    public void show() {
        if (!loaded || shown) {
            return;
        }
        loaded = false;
        shown = true;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
        }
    }
}
