/*
 * Lists the current user's fans, taken from the activity's sorted user lists, with a picture,
 * names, a follow button and a remove-follower button on each row. The row root and both buttons
 * are tagged with the row position on every bind, and the click handlers turn that tag back into a
 * user through the base class. Follow and remove presses go through press counters that sometimes
 * show an ad or a feedback prompt in place of the action. Otherwise they call the async API, and
 * on an "ok" response they update the local sorted lists and refresh the pages. Other outcomes
 * hide the loading indicator and report an error.
 */
package com.tormetor.android.tabs.fans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.detectunfollowers.R;
import com.tormetor.android.act.AppPrefs;
import com.tormetor.android.act.MainActivity;
import com.tormetor.android.tabs.BaseFollowersAdapter;
import com.tormetor.android.view.CircleTransform;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import ipa.callback.ResponseCallback;
import ipa.object.Response;
import ipa.object.User;

import java.util.List;

public class FansAdapter extends BaseFollowersAdapter {

    /**
     * Static, so the count is shared by every FansAdapter instance and lasts as long as the
     * process; it drives the every-7th-press ad check.
     */
    private static int removePressedCount = 0;

    public FansAdapter(MainActivity activity) {
        super(activity, R.layout.row_fan);
        this.activity = activity;
    }

    @Override
    public List<User> getUsers() {
        List<User> users = null;
        // Any exception while reading the fans makes this return null instead of throwing.
        try {
            users = activity.getSortedUsers().getFans();
        } catch (Exception e) {
        }

        return users;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        RowViewHolder holder;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.row_fan, parent, false);

            holder = new RowViewHolder();

            holder.rootView = (LinearLayout) v.findViewById(R.id.non_follower_root_row);
            holder.username = (TextView) v.findViewById(R.id.username);
            holder.fullname = (TextView) v.findViewById(R.id.fullname);
            holder.userPicture = (ImageView) v.findViewById(R.id.user_picture);
            holder.follow = (Button) v.findViewById(R.id.follow);
            holder.removeFollower = (ImageButton) v.findViewById(R.id.removeFollower);

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openInstagramPage(v);
                }
            });

            holder.removeFollower.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YandexMetrica.reportEvent("removeFollower pressed");
                    removePressedCount++;
                    // every 7th press shows an ad instead, if one is available
                    if (removePressedCount % 7 == 0) {
                        // When showAd returns false, no ad took the press, so it goes on to the
                        // confirm dialog as usual.
                        if (showAd()) {
                            return;
                        }
                    }
                    // The user is resolved before the dialog opens and captured as final, so
                    // onConfirm removes the user who was tapped even if the row is rebound in the
                    // meantime.
                    final User user = getSelectedRow(v);
                    showConfirmRemoveDialog(user.getUsername(), new ConfirmRemoveListener() {
                        @Override
                        public void onConfirm() {
                            removeFanAsynch(user);
                        }
                    });
                }
            });

            holder.follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    follow(v);
                }
            });

            v.setTag(holder);
        } else {
            holder = (RowViewHolder) v.getTag();
        }

        User user = getRowByPosition(position);

        if (user != null) {
            fillBaseFields(position, holder, user);

            Picasso.with(activity).load(user.getProfile_pic_url())
                    .noFade()
                    .transform(new CircleTransform())
                    .into(holder.userPicture);
        }

        // Tags are refreshed on every bind so that handlers on a recycled row resolve the user it
        // now shows.
        holder.removeFollower.setTag(position);
        holder.rootView.setTag(position);
        holder.follow.setTag(position);

        return v;
    }

    @Override
    public void unfollowAsync(View v) {
    }

    public void follow(View v) {
        YandexMetrica.reportEvent("follow single pressed");
        // This counter comes from the base class, not the static removePressedCount above.
        unfollowPressedCount++;
        AppPrefs prefs = new AppPrefs(activity);
        // now and then ask for feedback or show an ad before following
        if (unfollowPressedCount % 15 == 0 && prefs.getRateShowTimes() < 1) {
            YandexMetrica.reportEvent("openFeedback");
            activity.openFeedback();
        } else if (unfollowPressedCount == 2 || unfollowPressedCount % 5 == 0) {
            if (activity.showAd())
                return;
            else
                followAsync(v);
        } else {
            followAsync(v);
        }
    }

    public void followAsync(View v) {
        final User user = getSelectedRow(v);
        // A position that resolves to no user does nothing, and no loading indicator is shown.
        if (user != null) {
            showLoading(activity.getString(R.string.following));
            activity.getInstagram().followAsync(activity, user.getPk(), new ResponseCallback() {
                @Override
                public void loginRequired() {
                    hideLoading();
                    activity.handleLoginRequired();
                }

                @Override
                public void connectionException() {
                    hideLoading();
                    connectionErrorAlert();
                }

                @Override
                public void feedbackException(Exception ex) {
                    // Feedback errors take the same path as any other exception.
                    exception(ex);
                }

                @Override
                public void exception(Exception ex) {
                    processException();
                }

                @Override
                public void onResult(Response response) {
                    hideLoading();
                    // Only the status "ok" counts as success; a null response or any other status
                    // goes to showError.
                    if (response != null && "ok".equals(response.getStatus())) {
                        // Updates the local lists to match, so the user shows as followed without
                        // a reload.
                        activity.getSortedUsers().follow(user);
                        activity.notifyPagesChanged();
                        YandexMetrica.reportEvent("follow ok");
                        activity.toast("Following request sent");
                    } else {
                        showError(response);
                    }
                }
            });
        }
    }

    public void removeFanAsynch(final User user) {

        // Runs only from the confirm dialog's onConfirm, with the user captured when the button
        // was pressed.
        showLoading(activity.getString(R.string.remove_follower));

        activity.getInstagram().removeFollowerAsync(activity, user.getPk(), new ResponseCallback() {
            @Override
            public void loginRequired() {
                hideLoading();
                activity.handleLoginRequired();
            }

            @Override
            public void connectionException() {
                hideLoading();
                connectionErrorAlert();
            }

            @Override
            public void feedbackException(Exception ex) {
                exception(ex);
            }

            @Override
            public void exception(Exception ex) {
                processException();
            }

            @Override
            public void onResult(Response response) {
                hideLoading();
                if (response != null && "ok".equals(response.getStatus())) {
                    // Removes the fan locally. notifyDataSetChanged redraws this list at once, and
                    // notifyPagesChanged updates the other pages.
                    activity.getSortedUsers().removeFan(user);
                    YandexMetrica.reportEvent("removeFollower ok");
                    notifyDataSetChanged();
                    activity.notifyPagesChanged();
                } else {
                    // Unlike the follow path, the response is not passed to showError here.
                    showError();
                }
            }
        });
    }
}
