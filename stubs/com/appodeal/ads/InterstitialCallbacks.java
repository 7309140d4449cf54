/*
 * Stand-in for the Appodeal ads SDK's interstitial listener (see Appodeal): the stand-in calls
 * onInterstitialShown and onInterstitialClosed when it "shows" an interstitial, and nothing else.
 */
package com.appodeal.ads;

public interface InterstitialCallbacks {
    void onInterstitialLoaded(boolean isPrecache);

    void onInterstitialFailedToLoad();

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialClosed();
}
