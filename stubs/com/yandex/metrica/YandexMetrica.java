/*
 * Stand-in for the Yandex Metrica analytics SDK, which can't be had here: it sends nothing and
 * writes each event to the log under the tag "YandexMetrica".
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class YandexMetrica {

    private static final String TAG = "YandexMetrica";

    public static void activate(Context context, String apiKey) {
        Log.i(TAG, "activate");
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportEvent(String event) {
        Log.i(TAG, event);
    }

    public static void reportEvent(String event, String json) {
        Log.i(TAG, event + " " + json);
    }

    public static void reportError(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
