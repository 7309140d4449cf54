/*
 * Lists the users who have story trays. Trays are cached in the application object.
 * updateTipAndAdapter pushes that cached list into a TrayAdapter, and isContentEmpty reports true
 * while nothing has been loaded. Refresh calls load, which shows a progress dialog with a cancel
 * button and fetches the trays on a worker thread. A challenge hands control to the main
 * activity's login handling, other errors show a toast, and endLoad closes the load otherwise.
 */
package com.tormetor.android.tabs.story;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.detectunfollowers.R;
import com.tormetor.android.tabs.BaseRefreshFragment;

import ipa.api.ChallengeException;

public class StoryFragment extends BaseRefreshFragment {
    private ListView list;
    private TrayAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.story_fragment, container, false);
        initRefresh(v);
        list = (ListView) v.findViewById(R.id.list);
        // adapter is this fragment's own TrayAdapter, not the list adapter of BaseFragment.
        adapter = new TrayAdapter(getMainActivity());
        list.setAdapter(adapter);
        updateTip();
        return v;
    }

    @Override
    public boolean isContentEmpty() {
        // Only null counts as empty; an empty list that was loaded counts as content.
        return getApp().getTrays() == null;
    }

    @Override
    public void updateTipAndAdapter() {
        updateTip();
        adapter.setTrayList(getApp().getTrays());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshPressed() {
        load();
    }

    protected void load() {
        // The cancel button only sets this flag and changes the message; the fetch in this method
        // never checks it.
        loadCanceled = false;
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setTitle("Loading tray users");
        progress.setMessage(getString(R.string.please_wait));
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false);
        // This later call overrides the earlier setCancelable(true), so back does nothing and only
        // the cancel button reacts.
        progress.setCancelable(false);
        progress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                loadCanceled = true;
                progress.setMessage("Canceled...");
            }
        });
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A horizontal bar starting at max 0; nothing in this method advances it.
        progress.setMax(0);
        progress.setIndeterminate(false);
        progress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the UI thread, and the result is stored in the app, where
                    // updateTipAndAdapter reads it.
                    getApp().setTrays(getInstagram().getStoryTrays());
                } catch (ChallengeException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading(progress);
                            getMainActivity().handleLoginRequired();
                        }
                    });
                    // Returns so that endLoad is skipped, because the dialog was already hidden
                    // and login handling has taken over.
                    return;
                } catch (Exception e) {
                    // Other errors leave the previously cached trays in place, and endLoad still
                    // runs.
                    e.printStackTrace();
                    toast("Stories loading error");
                }
                endLoad(progress);
            }
        }).start();
    }
}
