package com.tormetor.android.act;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * Uses two private SharedPreferences files, one named by DOWNLOAD_DIR_NAME and one named "ergerg".
 * Each key must be read from the file it was written to.
 */
public class Prefs {
	private static final String DOWNLOAD_DIR_NAME = "InstgramClient";
	private Context context;
	private static final String RESPONSE_SENT = "responseSent";
	
	public Prefs(Context context) {
		this.context = context;
		// 0 means never set, so the first construction stores the current time and later reads get
		// a real timestamp.
		if (getLastNotificationTime() == 0) {
			setLastNotificationTime(System.currentTimeMillis());
		}
	}
	
	public static boolean hasWriteableSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * The int is used as its decimal string key, so 3 becomes "3". Unset keys read as false.
	 */
	public boolean isPressed(int f) {
		return context.getSharedPreferences(DOWNLOAD_DIR_NAME, Context.MODE_PRIVATE).getBoolean(String.valueOf(f), false);
	}
	
	public void press(int f) {
		SharedPreferences.Editor e = context.getSharedPreferences(DOWNLOAD_DIR_NAME, Context.MODE_PRIVATE).edit();
		e.putBoolean(String.valueOf(f), true);
		// commit writes synchronously and returns only after the write completes.
		e.commit();
	}
	
	/**
	 * Stored under "rateShowTimes", defaulting to 0.
	 */
	public int getRatePressedTimes() {
		return context.getSharedPreferences(DOWNLOAD_DIR_NAME, Context.MODE_PRIVATE).getInt("rateShowTimes", 0);
	}
	
	public void incRatePressedTimes() {
		setRatePressedTimes(getRatePressedTimes() + 1);
	}
	
	private void setRatePressedTimes(int times) {
		SharedPreferences.Editor e = context.getSharedPreferences(DOWNLOAD_DIR_NAME, Context.MODE_PRIVATE).edit();
		e.putInt("rateShowTimes", times);
		e.commit();
	}
	
	/**
	 * Creates Pictures/<DOWNLOAD_DIR_NAME> on external storage if it is absent. mkdirs does
	 * nothing when the directory already exists.
	 */
	public String getStorageImageDir() {
		File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File storageDir = new File(picturesDir, DOWNLOAD_DIR_NAME);
		storageDir.mkdirs();
        return storageDir.getAbsolutePath();
    }
	private String getStorageVideoDir() {
		File videoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		File storageDir = new File(videoDir, DOWNLOAD_DIR_NAME);
		storageDir.mkdirs();
		return storageDir.getAbsolutePath();
    }
	
	public int getUnfollowsCount() {
		return context.getSharedPreferences(DOWNLOAD_DIR_NAME, Context.MODE_PRIVATE).getInt("unfollowsCount", 0);
	}
	
	public void setUnfollowsCount(int count) {
		SharedPreferences.Editor e = context.getSharedPreferences(DOWNLOAD_DIR_NAME, Context.MODE_PRIVATE).edit();
		e.putInt("unfollowsCount", count);
		e.commit();
	}
	
	public long getLastLimitTime() {
		return context.getSharedPreferences(DOWNLOAD_DIR_NAME, Context.MODE_PRIVATE).getLong("lastLimitTime", 0);
	}
	
	public void setLastLimitTime(long time) {
		SharedPreferences.Editor e = context.getSharedPreferences(DOWNLOAD_DIR_NAME, Context.MODE_PRIVATE).edit();
		e.putLong("lastLimitTime", time);
		e.commit();
	}
	
	/**
	 * Milliseconds since the stored limit time. With nothing stored, this equals the current epoch
	 * time.
	 */
	public long timeFromLastLimit() {
		return System.currentTimeMillis() - getLastLimitTime();
	}
	
	/**
	 * Kept in the "ergerg" file, apart from the counters above.
	 */
	public long getLastNotificationTime() {
		return context.getSharedPreferences("ergerg", Context.MODE_PRIVATE).getLong("lastNotifTime", 0);
	}
	
	public void setLastNotificationTime(long time) {
		SharedPreferences.Editor e = context.getSharedPreferences("ergerg", Context.MODE_PRIVATE).edit();
		e.putLong("lastNotifTime", time);
		e.commit();
	}
	
	public boolean getReloginSend() {
		return context.getSharedPreferences("ergerg", Context.MODE_PRIVATE).getBoolean("reloginSend", false);
	}
	
	/**
	 * Only ever sets true; nothing in this class clears it.
	 */
	public void setReloginSetToTrue() {
		SharedPreferences.Editor e = context.getSharedPreferences("ergerg", Context.MODE_PRIVATE).edit();
		e.putBoolean("reloginSend", true);
		e.commit();
	}
	
}
