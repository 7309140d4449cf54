package com.tormetor.android.grow;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Growth on/off flag stored per account under "growthEnabled-<id>".
 */
public class GrowthPrefs {

	private static final String NAME = "growth_prefs";
	private Context context;

	public GrowthPrefs(Context context) {
		this.context = context;
	}
	
	/**
	 * A null id, or an id never set, reads as disabled.
	 */
	public boolean isGrowthEnabled(Long id) {
		if (id != null) {
			return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean("growthEnabled-" + id, false);
		}
		return false;
	}
	
	/**
	 * A null id, when no account is signed in any more, stores nothing.
	 */
	public void setGrowthEnabled(boolean enabled, Long id) {
		if (id != null) {
			SharedPreferences.Editor e = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
			e.putBoolean("growthEnabled-" + id, enabled);
			e.commit();
		}
	}
	
}
