package com.tormetor.android.act;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    private Context context;

    public AppPrefs(Context context) {
        this.context = context;
        // On first use, start the notification timer from now.
        if(getLastNotifTime() == 0) setLastNotifTime(System.currentTimeMillis());
    }

    public int getRateCount() {
        // Rate counters live in this file. Changing its name or keys would lose the stored counts.
        SharedPreferences prefs = context.getSharedPreferences("InstgramClient", Context.MODE_PRIVATE);
        return prefs.getInt("rcount", 0);
    }

    private void setRateCount(int count) {
        SharedPreferences prefs = context.getSharedPreferences("InstgramClient", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rcount", count);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public void incrementRateCount() {
        setRateCount(getRateCount()+1);
    }

    public int getRateShowTimes() {
        SharedPreferences prefs = context.getSharedPreferences("InstgramClient", Context.MODE_PRIVATE);
        return prefs.getInt("rateShowTimes", 0);
    }

    public void incrementRateShowTimes() {
        setRateShowTimes(getRateShowTimes()+1);
    }

    private void setRateShowTimes(int count) {
        SharedPreferences prefs = context.getSharedPreferences("InstgramClient", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rateShowTimes", count);
        editor.commit();
    }

    public long getLastNotifTime() {
        // The notification time and the ads flag are kept in a separate file from the rate
        // counters.
        SharedPreferences settings = context.getSharedPreferences("ergerg", Context.MODE_PRIVATE);
        // Zero means never set, which the constructor uses to start the timer.
        return settings.getLong("lastNotifTime", 0L);
    }

    public void setLastNotifTime(long time) {
        SharedPreferences settings = context.getSharedPreferences("ergerg", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putLong("lastNotifTime", time);
        ed.commit();
    }

    public boolean isAdsEnabled() {
        SharedPreferences settings = context.getSharedPreferences("ergerg", Context.MODE_PRIVATE);
        // Ads stay enabled until setAdsEnabled(false) is stored.
        return settings.getBoolean("adsEnabled", true);
    }

    public void setAdsEnabled(boolean enabled) {
        SharedPreferences settings = context.getSharedPreferences("ergerg", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean("adsEnabled", enabled);
        ed.commit();
    }


}
