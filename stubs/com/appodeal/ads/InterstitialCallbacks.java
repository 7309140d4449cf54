/*
 * Stand-in for the Appodeal ads SDK's interstitial listener (see Appodeal): the stand-in never
 * calls it, as no ad loads.
 */
package com.appodeal.ads;

public interface InterstitialCallbacks {
    void onInterstitialLoaded(boolean isPrecache);

    void onInterstitialFailedToLoad();

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialClosed();
}
