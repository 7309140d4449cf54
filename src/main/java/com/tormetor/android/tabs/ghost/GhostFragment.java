/*
 * Ranks followers by how much they engaged with the account's recent posts. Pressing refresh opens
 * openDialog, which sets scanningSize to 5, 10 or 20 and starts load. On a background thread, load
 * fetches the own feed and counts likes and comments per user over the first scanningSize posts.
 * It then turns every follower into a Ghost carrying those counts, sorts them, and stores the
 * result as the app's ghost list for GhostAdapter. Progress and login handling are posted back to
 * the UI thread.
 */
package com.tormetor.android.tabs.ghost;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.detectunfollowers.R;
import com.tormetor.android.tabs.BaseRefreshFragment;
import com.yandex.metrica.YandexMetrica;

import ipa.api.ChallengeException;
import ipa.object.Comment;
import ipa.object.FeedResponse;
import ipa.object.Item;
import ipa.object.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GhostFragment extends BaseRefreshFragment {

    /**
     * Number of newest feed posts to scan; it is 5 until the dialog picks another value.
     */
    private int scanningSize = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.ghost_fragment, container, false);
        initRefresh(rootView);
        list = (ListView) rootView.findViewById(R.id.list);
        adapter = new GhostAdapter(getMainActivity(), R.layout.row_ghost);
        list.setAdapter(adapter);
        updateTip();
        return rootView;
    }

    @Override
    public boolean isContentEmpty() {
        return getApp().getGhostList() == null || getApp().getGhostList().isEmpty();
    }

    @Override
    public void updateTipAndAdapter() {
        updateTip();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshPressed() {
        openDialog();
    }

    protected void load() {
        // Reset on each run so that a cancel from an earlier scan does not stop this one.
        loadCanceled = false;
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(getString(R.string.like_counting));
        pd.setMessage(getString(R.string.please_wait));
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        // This later call overrides setCancelable(true), so back presses and outside touches leave
        // the dialog open and only the Cancel button stops the scan.
        pd.setCancelable(false);
        pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only sets a flag. The worker checks it before each post, so requests already
                // under way finish first.
                loadCanceled = true;
            }
        });
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum is unknown until the feed arrives, so it starts at 0 and the worker sets it.
        pd.setMax(0);
        pd.setIndeterminate(false);
        pd.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    YandexMetrica.reportEvent("load ghosts");
                    FeedResponse feedResponse = getInstagram().getOwnFeed();
                    // The number of posts scanned is capped by feed length; for example, choosing
                    // 20 with 7 posts in the feed gives max 7.
                    final int max = Math.min(scanningSize, feedResponse.getItems().size());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.setMax(max);
                        }
                    });

                    // Both maps start with every follower at 0, so later lookups for followers
                    // find a count even when they never liked or commented.
                    Map<User, Integer> likesMap = createMapFromFollowing();
                    Map<User, Integer> commentsMap = createMapFromFollowing();
                    for (int i = 0 ; i < max; i++) {
                        Item mediaItem = feedResponse.getItems().get(i);

                        final int currentItem = i + 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.setProgress(currentItem);
                                pd.setMessage(getString(R.string.processing, currentItem));
                            }
                        });
                        // Checked after the progress update but before this post's network calls;
                        // breaking here also skips building ghosts below.
                        if (loadCanceled) {
                            toast(getString(R.string.counting_canceled));
                            break;
                        }
                        List<User> likers = getInstagram().getLikers(mediaItem.getId());
                        for (User user : likers) {
                            // Likers who are not followers are counted too, but only followers
                            // become ghosts, so those counts are never shown.
                            inc(likesMap, user);
                        }
                        List<Comment> comments = getInstagram().getComments(mediaItem.getId());
                        for (Comment comment : comments) {
                            inc(commentsMap, comment.getUser());
                        }
                    }
                    List<User>  iFollow = new ArrayList<>();
                    List<User> idontFollow = new ArrayList<>(0);
                    // After a cancel, both lists stay empty, so the ghost list is replaced by an
                    // empty list.
                    if (!loadCanceled) {
                        List<Ghost> ghosts = createGhosts();
                        for (Ghost user : ghosts) {
                            user.setComments(commentsMap.get(user));
                            user.setLikes(likesMap.get(user));
                            // A follower who also appears in the following list is marked iFollow,
                            // which puts them in the first group.
                            if (getApp().getSortedUsers().getFollowing().contains(user)) {
                                user.setiFollow(true);
                            }
                            if (user.isiFollow()) {
                                iFollow.add(user);
                            } else {
                                idontFollow.add(user);
                            }
                        }
                    }
                    // Sorted in descending order of likes plus comments. A ghost with 3 likes and
                    // 1 comment (4) sorts before one with 2 and 0 (2), because compare returns 2
                    // compared to 4, which is negative.
                    Collections.sort(iFollow, new Comparator<User>() {
                        @Override
                        public int compare(User user, User t1) {
                            Ghost g1 = (Ghost) user;
                            Ghost g2 = (Ghost) t1;
                            Integer c1 = g1.getLikes() + g1.getComments();
                            return Integer.valueOf(g2.getLikes() + g2.getComments()).compareTo(c1);
                        }
                    });

                    Collections.sort(idontFollow, new Comparator<User>() {
                        @Override
                        public int compare(User user, User t1) {
                            Ghost g1 = (Ghost) user;
                            Ghost g2 = (Ghost) t1;
                            Integer c1 = g1.getLikes() + g1.getComments();
                            return Integer.valueOf(g2.getLikes() + g2.getComments()).compareTo(c1);
                        }
                    });
                    // Followed ghosts come first, and each group keeps its own descending order.
                    iFollow.addAll(idontFollow);
                    getApp().setGhostList(iFollow);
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
                    YandexMetrica.reportError("ghost error", e);
                    toast("Counting error");
                }
                endLoad(pd);
            }
        }).start();
    }

    /**
     * Adds one to the user's count, starting from 0 when the user is absent: an unseen user goes
     * to 1, a follower seeded at 0 goes to 1, and 1 goes to 2.
     */
    private void inc(Map<User, Integer> map, User user) {
        Integer count = map.get(user);
        if (count == null) {
            count = 0;
        }
        map.put(user, count + 1);
    }

    private Map<User, Integer> createMapFromFollowing() {
        Map<User, Integer> map = new HashMap<>();
        for (User user : getApp().getSortedUsers().getFollowers()) {
            map.put(user, 0);
        }
        return map;
    }

    /**
     * Builds one Ghost per follower, in the followers list's order; the counts and iFollow are set
     * afterwards by load.
     */
    private List<Ghost> createGhosts() {
        List<Ghost> ghosts = new ArrayList<>(getApp().getSortedUsers().getFollowers().size());
        for (User user : getApp().getSortedUsers().getFollowers()) {
            ghosts.add(new Ghost(user));
        }
        return ghosts;
    }

    public void openDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ghost_size_alert);
        dialog.setCancelable(true);
        final RadioButton scanSize5 = (RadioButton) dialog.findViewById(R.id.scanSize5);
        final RadioButton scanSize10 = (RadioButton) dialog.findViewById(R.id.scanSize10);
        final RadioButton scanSize20 = (RadioButton) dialog.findViewById(R.id.scanSize20);
        Button confirm = (Button) dialog.findViewById(R.id.next);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and each match overwrites the previous one; with none
                // checked, the previous scanningSize is kept.
                if (scanSize5.isChecked()) {
                    scanningSize = 5;
                }
                if (scanSize10.isChecked()) {
                    scanningSize = 10;
                }
                if (scanSize20.isChecked()) {
                    scanningSize = 20;
                }
                YandexMetrica.reportEvent("ghost scan size: " + scanningSize);
                dialog.dismiss();
                load();
            }
        });
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
