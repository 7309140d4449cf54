/*
 * Shows the comments tab, a list backed by CommentsAdapter plus a refresh action that rebuilds the
 * comment list kept on the app object. load() opens a progress dialog on the UI thread. A
 * background thread then fetches the user's own feed and requests comments for up to the first 20
 * posts. It tags each comment with its post's code and first image URL, sorts the results, keeps
 * at most 50 and stores them. Progress updates are posted back with runOnUiThread, and the
 * loadCanceled flag set by the dialog's Cancel button is checked before each post's request.
 */
package com.tormetor.android.tabs.comment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.detectunfollowers.R;
import com.tormetor.android.tabs.BaseAdapter;
import com.tormetor.android.tabs.BaseRefreshFragment;
import com.yandex.metrica.YandexMetrica;

import ipa.api.ChallengeException;
import ipa.object.Comment;
import ipa.object.FeedResponse;
import ipa.object.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentsFragment extends BaseRefreshFragment {

    BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.comments_fragment, container, false);

        initRefresh(root);

        list = (ListView) root.findViewById(R.id.list);

        adapter = new CommentsAdapter(getMainActivity(), R.layout.row_comment);

        list.setAdapter(adapter);

        updateTip();

        return root;
    }

    @Override
    public boolean isContentEmpty() {
        // Only a null list counts as empty, meaning never loaded; a loaded list with no comments
        // counts as content.
        return getApp().getComments() == null;
    }

    @Override
    public void updateTipAndAdapter() {
        updateTip();
        // Makes the adapter read getCount again and rebind its rows after the comments change.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshPressed() {
        load();
    }

    protected void load() {
        // Reset here so that a cancel from an earlier load doesn't stop this one at once.
        loadCanceled = false;
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(getString(R.string.comments_loading));
        pd.setMessage(getString(R.string.please_wait));
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        // The Cancel button only sets the flag. The worker sees it before the next post, so a
        // request already under way still finishes and its comments are kept.
        pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadCanceled = true;
                pd.setMessage("Canceled...");
            }
        });
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The max starts at 0 and is set once the feed's item count is known.
        pd.setMax(0);
        pd.setIndeterminate(false);
        pd.show();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    YandexMetrica.reportEvent("load comments");

                    // comments of the latest 20 posts, the first 50 after sorting are kept
                    FeedResponse response = getInstagram().getOwnFeed();
                    // At most 20 posts are read. A feed of 8 posts gives max 8 and eight comment
                    // requests; a feed of 40 gives 20.
                    final int max = Math.min(20, response.getItems().size());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.setMax(max);
                        }
                    });

                    List<Comment> comments = new ArrayList<Comment>();
                    for (int i = 0; i < max; i++) {
                        // p is 1-based and final so that each posted runnable captures its own
                        // iteration's value; while the third of eight posts is handled, the bar
                        // shows 3 of 8.
                        final int p = i + 1;
                        Item item = response.getItems().get(i);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.setProgress(p);
                                pd.setMessage(getString(R.string.processing, p));
                            }
                        });

                        if (loadCanceled) {
                            // On cancel the break skips the remaining posts, but the comments
                            // gathered so far are still sorted, trimmed and stored below.
                            toast(getString(R.string.counting_canceled));
                            break;
                        }
                        List<Comment> itemComments = getInstagram().getComments(item.getId());
                        if (itemComments != null) {
                            for (Comment c : itemComments) {
                                c.setItemCode(item.getCode());
                                // Only the first image candidate is used. Posts without image
                                // versions leave the URL unset, and the adapter then clears the
                                // row's thumbnail.
                                if (item.getImage_versions2() != null) {
                                    c.setItemImageUrl(item.getImage_versions2().getCandidates().get(0).getUrl());
                                }
                            }
                            comments.addAll(itemComments);
                        }
                    }

                    // The order comes from Comment's own compareTo.
                    Collections.sort(comments);
                    // With 130 comments the first 50 after sorting are kept; with 12, all 12 are
                    // kept. subList returns a view backed by the sorted list.
                    comments = comments.subList(0, Math.min(50, comments.size()));

                    getApp().setComments(comments);

                } catch (ChallengeException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading(pd);
                            getMainActivity().handleLoginRequired();
                        }
                    });
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("Comments loading error");
                }
                endLoad(pd);
            }
        });

        t.start();
    }
}
