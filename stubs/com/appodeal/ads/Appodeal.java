/*
 * Stand-in for the Appodeal ads SDK, which can't be had here: it loads no ad, so isLoaded is
 * always false and show never shows anything.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

public class Appodeal {

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void disableNetwork(Context context, String network) {
    }

    public static void setBannerViewId(int bannerViewId) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
    }
}
