/*
 * Stores one string per shortcode in three private SharedPreferences files: comments, authors and
 * video URLs. Each getter and setter opens its file by name on every call, so no state is held
 * beyond the Context. A missing comment or author reads back as "", while a missing video URL
 * reads back as null, so callers must test those results differently.
 */
package com.elvaren;

import android.content.Context;
import android.content.SharedPreferences;

public class Metadata {
	public static final String COMMENTS = "comments";

	private Context context;

	public Metadata(Context context) {
		this.context = context;
	}
	
	public String getComment(String shortcode) {
		SharedPreferences pref = context.getSharedPreferences(COMMENTS, Context.MODE_PRIVATE);
		return pref.getString(shortcode, "");
	}

	public void setComment(String shortcode, String comment) {
		SharedPreferences pref = context.getSharedPreferences(COMMENTS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(shortcode, comment);
		// commit writes synchronously on the calling thread; its boolean result is ignored.
		editor.commit();
	}
	
	public String getAuthor(String shortcode) {
		SharedPreferences pref = context.getSharedPreferences("authors", Context.MODE_PRIVATE);
		return pref.getString(shortcode, "");
	}

	/**
	 * The second argument is stored as the author value in the "authors" file, despite its name.
	 */
	public void setAuthor(String shortcode, String comment) {
		SharedPreferences pref = context.getSharedPreferences("authors", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(shortcode, comment);
		editor.commit();
	}
	
	public String getVideoUrl(String shortcode) {
		SharedPreferences pref = context.getSharedPreferences("videoUrl", Context.MODE_PRIVATE);
		return pref.getString(shortcode, null);
	}

	public void setVideoUrl(String shortcode, String videoUrl) {
		SharedPreferences pref = context.getSharedPreferences("videoUrl", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(shortcode, videoUrl);
		editor.commit();		
	}
	
}
