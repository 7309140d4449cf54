package com.tormetor.android.grow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.detectunfollowers.R;
import com.tormetor.android.act.App;
import com.tormetor.android.grow.search.SearchActivity;

import ipa.api.InstagramClient;

/**
 * Screen for switching growth on or off for the signed-in account and for opening SearchActivity.
 */
public class GrowthActivity extends AppCompatActivity {

	private ToggleButton growthEnableButton;

	public InstagramClient getInstagram() {
		return getApp().getInstagram();
	}

	public App getApp() {
		return (App) getApplication();
	}

	/**
	 * Can be called from a background thread because the toast is posted to the UI thread.
	 */
	public void toast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When getSession() returns null, no content view is set and no listeners are attached,
		// leaving an empty screen.
		if (getInstagram().getSession() != null) {
			setContentView(R.layout.search_activity);
			growthEnableButton = (ToggleButton) findViewById(R.id.growthEnableButton);
			// The initial state is set before the listener is attached, so setup does not write
			// prefs.
			updateButtonState();
			growthEnableButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// With no account signed in any more the id is null and nothing is stored.
					new GrowthPrefs(GrowthActivity.this).setGrowthEnabled(isChecked, getCurrentUserId());
					if (isChecked) {
						startService(new Intent(GrowthActivity.this, GrowthService.class));
					}
					toast(String.valueOf(isChecked));
					// Re-reads the stored flag so the button shows what was saved.
					updateButtonState();
				}
			});
			((Button)findViewById(R.id.add)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GrowthActivity.this, SearchActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	private void updateButtonState() {
		GrowthPrefs prefs = new GrowthPrefs(this);
		growthEnableButton.setChecked(prefs.isGrowthEnabled(getCurrentUserId()));
	}

	/**
	 * Any exception yields null, which isGrowthEnabled treats as disabled.
	 */
	private Long getCurrentUserId() {
		Long id = null;
		try {
			id = getInstagram().getSession().getPk();
		} catch (Exception e) {
		}
		return id;
	}

}
