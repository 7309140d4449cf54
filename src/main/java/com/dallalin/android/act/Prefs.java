/*
 * Stores a few app flags and one counter in a single private SharedPreferences file named by NAME.
 * Every accessor reopens that file instead of caching it, and every writer uses commit(), which
 * writes synchronously before returning. The class also checks whether external storage is mounted
 * and builds app folders under the public Pictures and Movies directories.
 */
package com.dallalin.android.act;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class Prefs {

	private static final String NAME = "dallalin";

	/**
	 * Used only to open the preferences file on each call.
	 */
	private Context context;

	public Prefs(Context context) {
		this.context = context;
	}

	public static boolean hasWriteableSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as writable, so a read-only mount returns false.
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	//------------------------------------------------
	// RESPONSE
	//------------------------------------------------

	private static final String RESPONSE_SENT = "responseSent";

	public boolean isResponseSent() {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// Reads false until responseSent() has committed true, and nothing here sets it back to
		// false.
		return prefs.getBoolean(RESPONSE_SENT, false);
	}

	public void responseSent() {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(RESPONSE_SENT, true);
		editor.commit();
	}

	//------------------------------------------------
	// PRESS TIMES
	//------------------------------------------------

	public boolean isPressed(int i) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// The key is the decimal text of i, so press(3) writes key "3". These keys share one
		// namespace with named keys such as "responseSent", and an index never pressed reads
		// false.
		return prefs.getBoolean(String.valueOf(i), false);
	}

	public void press(int i) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(String.valueOf(i), true);
		editor.commit();
	}

	//------------------------------------------------
	// RATE
	//------------------------------------------------

	public int getRatePressedTimes() {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// Stored under "rateShowTimes" and reads 0 before the first increment.
		return prefs.getInt("rateShowTimes", 0);
	}

	public void incRatePressedTimes() {
		// Reads the stored value and then writes it plus one, so a stored 2 becomes 3.
		setRatePressedTimes(getRatePressedTimes() + 1);
	}

	private void setRatePressedTimes(int times) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("rateShowTimes", times);
		editor.commit();
	}


	//------------------------------------------------
	// PATHS
	//------------------------------------------------

	private String getStorageImageDir() {
		File imgDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File dir = new File(imgDir, "DallaLin");
		// mkdirs creates any missing parent folders and does nothing when the folder already
		// exists.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	private String getStorageVideoDir() {
		File videoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		File dir = new File(videoDir, "DallaLin");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
