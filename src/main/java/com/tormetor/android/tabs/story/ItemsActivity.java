/*
 * Shows the story items of one user. The tray arrives as Gson JSON in the "tray" extra and
 * supplies the username for the title and the adapter, and the user pk for an asynchronous story
 * load. While that load runs, a spinner that cannot be cancelled is shown. On success, the tray is
 * replaced by the fetched one, the title gains the item count, and the items go to ItemAdapter.
 * Each failure callback hides the spinner and closes the activity.
 */
package com.tormetor.android.tabs.story;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import com.detectunfollowers.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tormetor.android.act.BaseActivity;

import ipa.callback.ResponseCallback;
import ipa.object.Response;
import ipa.object.tray.SingleTrayResponse;
import ipa.object.tray.Tray;

public class ItemsActivity extends BaseActivity {
    private Tray tray;
    private ProgressDialog progress;
    private ItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);
        Gson g = new GsonBuilder().create();
        // TrayAdapter writes this extra with the same default Gson setup, so the Tray fields
        // round-trip.
        String json = getIntent().getStringExtra("tray");
        this.tray = g.fromJson(json, Tray.class);
        ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter starts with no items and shows zero rows until the load below succeeds.
        adapter = new ItemAdapter(this, tray.getUser().getUsername());
        listView.setAdapter(adapter);
        getSupportActionBar().setTitle("@" + tray.getUser().getUsername());
        showLoading();
        getInstagram().loadUserStoryAsync(this, tray.getUser().getPk(), new ResponseCallback() {
            @Override
            public void onResult(Response r) {
                hideLoading();
                // Replaces the tray from the intent with the fetched one; the result is cast, so
                // it must be a SingleTrayResponse.
                tray = ((SingleTrayResponse) r).getTray();
                // With three items for "alice", the title becomes "@alice(3)".
                getSupportActionBar().setTitle("@" + tray.getUser().getUsername() + "(" + tray.getItems().size() + ")");
                adapter.setItems(tray.getItems());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void connectionException() {
                // Connection, general, login and feedback failures are all handled alike: hide the
                // spinner and leave.
                hideLoading();
                finish();
            }

            @Override
            public void exception(Exception e) {
                hideLoading();
                finish();
            }

            @Override
            public void loginRequired() {
                hideLoading();
                finish();
            }

            @Override
            public void feedbackException(Exception e) {
                hideLoading();
                finish();
            }
        });
    }

    /**
     * Cannot be cancelled by the user; it stays until hideLoading runs in one of the callbacks.
     */
    public void showLoading() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(this);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setTitle("Loading");
                progress.setMessage("Please wait");
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                progress.setCanceledOnTouchOutside(false);
            }
            progress.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoading() {
        if (progress != null) {
            try {
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
