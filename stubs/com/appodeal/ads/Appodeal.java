/*
 * Stand-in for the Appodeal ads SDK, which can't be had here: it loads and sends nothing. Once
 * initialize has been called an interstitial (ad type 3) counts as loaded, and showing it shows
 * nothing but calls the registered callbacks' onInterstitialShown and onInterstitialClosed, so
 * the app's own steps after an ad run. Banners never load.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

public class Appodeal {

    private static boolean initialized;
    private static InterstitialCallbacks interstitialCallbacks;

    public static void initialize(Activity activity, String appKey, int adTypes) {
        initialized = true;
    }

    public static void disableNetwork(Context context, String network) {
    }

    public static void setBannerViewId(int bannerViewId) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static boolean isLoaded(int adTypes) {
        return initialized && adTypes == 3; // 3: interstitial
    }

    public static boolean show(Activity activity, int adTypes) {
        if (!isLoaded(adTypes)) {
            return false;
        }
        if (interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialShown();
            interstitialCallbacks.onInterstitialClosed();
        }
        return true;
    }

    public static void hide(Activity activity, int adTypes) {
    }
}
