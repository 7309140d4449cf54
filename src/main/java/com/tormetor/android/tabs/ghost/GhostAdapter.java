/*
 * Binds the activity's ghost list to rows showing each follower's name, picture, like and comment
 * counts, a follow or unfollow button and a remove-follower button. Rows are recycled through a
 * view holder. Click listeners are attached once, when a row is inflated, and find their user
 * through the position stored in the clicked view's tag, which getView refreshes on every bind.
 * Removing a follower goes through a confirmation dialog. removeGhostAsynch then calls the API
 * and, on success, drops the user from both the sorted users and the ghost list before redrawing.
 */
package com.tormetor.android.tabs.ghost;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.detectunfollowers.R;
import com.tormetor.android.act.MainActivity;
import com.tormetor.android.tabs.BaseAdapter;
import com.tormetor.android.tabs.BaseFollowersAdapter;
import com.tormetor.android.view.CircleTransform;
import com.elvaren.InstaUtils;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import ipa.callback.ResponseCallback;
import ipa.object.Response;
import ipa.object.User;

import java.util.List;

public class GhostAdapter extends BaseFollowersAdapter {

    /**
     * Maps a clicked view back to its ghost through the position tag set in getView; a missing tag
     * or an out-of-range position is logged and gives null.
     */
    @Override
    public User getSelectedRow(View v) {
        User user = null;
        try {
            int position = (Integer) v.getTag();
            user = activity.getGhostList().get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public GhostAdapter(MainActivity activity, int resId) {
        super(activity,resId);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GhostViewHolder holder;
        // Only a fresh inflation builds the holder and attaches listeners, and a recycled view
        // reuses both from its tag. The listeners therefore read the position from the view's tag
        // instead of capturing it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_ghost, parent, false);
            holder = new GhostViewHolder();
            holder.rootView = convertView.findViewById(R.id.ghost_root_row);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.fullname = (TextView) convertView.findViewById(R.id.fullname);
            holder.userPicture = (ImageView) convertView.findViewById(R.id.user_picture);
            holder.unfollow = (Button) convertView.findViewById(R.id.unfollow);
            holder.likeCount = (TextView) convertView.findViewById(R.id.likesCount);
            holder.commentCount = (TextView) convertView.findViewById(R.id.commentsCount);
            holder.removeFollower = (ImageButton) convertView.findViewById(R.id.removeFollower);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Ghost user = (Ghost) activity.getGhostList().get((Integer) v.getTag());
                    InstaUtils.openUserPage(activity, user);
                }
            });
            holder.unfollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openInstagramPage(v);
                }
            });
            holder.removeFollower.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    YandexMetrica.reportEvent("removeFollower pressed");
                    Ghost selectedGhost = (Ghost) activity.getGhostList().get((Integer) v.getTag());
                    showConfirmRemoveDialog(selectedGhost.getUsername(), new ConfirmRemoveListener() {
                        @Override
                        public void onConfirm() {
                            // Looked up again by the same position tag when the dialog is
                            // confirmed, rather than reusing the ghost picked when the button was
                            // pressed.
                            Ghost selectedGhost = (Ghost) activity.getApp().getGhostList().get((Integer) v.getTag());
                            removeGhostAsynch(selectedGhost);
                        }
                    });
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (GhostViewHolder) convertView.getTag();
        }
        // Rows are bound by position into the activity's ghost list; a null entry keeps the old
        // texts but still gets fresh tags below.
        Ghost user = (Ghost) activity.getGhostList().get(position);
        if (user != null) {
            holder.username.setText("@" + user.getUsername());
            holder.fullname.setText(user.getFull_name());
            fillBaseFields(position, holder, user);

            if (user.isiFollow()) {
                holder.unfollow.setText(R.string.unfollow);
            } else {
                holder.unfollow.setText(R.string.unfollow);
            }
            Picasso.with(activity).load(user.getProfile_pic_url()).noFade()
                    .transform(new CircleTransform())
                    .into(holder.userPicture);
            holder.commentCount.setText(String.valueOf(user.getComments()));
            holder.likeCount.setText(String.valueOf(user.getLikes()));
            // The button text that remains is decided here by the base class's isFollowing:
            // Unfollow for accounts followed, Follow otherwise. It overwrites the text set above.
            if (isFollowing(user)) {
                holder.unfollow.setText(activity.getString(R.string.unfollow));
            } else {
                holder.unfollow.setText(activity.getString(R.string.follow));
            }
        }
        // Tags are refreshed on every bind so the listeners attached at inflation resolve to this
        // position; for example, a view recycled from row 3 to row 12 now reports 12.
        holder.rootView.setTag(position);
        holder.unfollow.setTag(position);
        holder.removeFollower.setTag(position);
        return convertView;
    }

    @Override
    public int getCount() {
        // A ghost list that has not been built yet gives an empty list view instead of a null
        // dereference.
        return (activity.getGhostList() == null) ? 0 : activity.getGhostList().size();
    }

    @Override
    public List<User> getUsers() {
        return activity.getGhostList();
    }

    /**
     * Shows a loading message, then asks the API to remove the follower. Login, connection and
     * result callbacks hide the loading state, while both exception callbacks go to
     * processException.
     */
    public void removeGhostAsynch(final Ghost user) {
        showLoading(activity.getString(R.string.remove_follower));
        activity.getInstagram().removeFollowerAsync(activity, user.getPk(),
                new ResponseCallback() {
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
                    public void feedbackException(Exception e) {
                        exception(e);
                    }

                    @Override
                    public void exception(Exception e) {
                        processException();
                    }

                    @Override
                    public void onResult(Response response) {
                        hideLoading();
                        // Only a non-null response with status "ok" counts as success. The ghost
                        // is then removed from the sorted followers and from the ghost list, where
                        // it is matched through equals, which Ghost bases on pk, and the rows are
                        // redrawn.
                        if (response != null && "ok".equals(response.getStatus())) {
                            activity.getSortedUsers().removeFollower(user);
                            activity.getGhostList().remove(user);
                            YandexMetrica.reportEvent("removeFollower ok");
                            notifyDataSetChanged();
                        } else {
                            showError();
                        }
                    }
                });
    }

    /**
     * Extends the base row holder with the ghost-specific views; getView can reach its private
     * fields because the class is nested here.
     */
    public static class GhostViewHolder extends BaseAdapter.RowViewHolder {

        private TextView likeCount;
        private TextView commentCount;
        private ImageButton removeFollower;

    }
}
