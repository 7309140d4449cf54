package com.tormetor.android.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.detectunfollowers.R;
import com.tormetor.android.tabs.BaseAdapter;
import com.tormetor.android.tabs.BaseFollowersAdapter;
import com.elvaren.InstaUtils;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import ipa.object.User;

import java.util.List;

/**
 * Row adapter for the user search list. It holds the list that the activity sets and builds each
 * row from row_user_search with a view holder. Tapping a row opens that user's page. Tapping the
 * star toggles the user in the activity's favorite manager, reports the change as an analytics
 * event, and redraws the list. Each row stores its position in its view tags, which the click
 * handlers pass to getSelectedRow.
 */
public class SearchUserAdapter extends BaseFollowersAdapter {
    /**
     * Held as the concrete activity type so the handlers can reach its favorite manager.
     */
    private SearchUserActivity activity;
    /**
     * Can be null; getCount then reports no rows.
     */
    private List<User> users;

    public SearchUserAdapter(SearchUserActivity activity, int layout) {
        super(activity, layout);
        this.activity = activity;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    /**
     * Listeners are attached only when a row view is first inflated. They find their user through
     * the position tags set at the end of each call, so a recycled view acts on the row it
     * currently shows.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapter.RowViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.row_user_search, parent, false);
            holder = new BaseAdapter.RowViewHolder();
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.non_follower_root_row);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.fullname = (TextView) convertView.findViewById(R.id.fullname);
            holder.userPicture = (ImageView) convertView.findViewById(R.id.user_picture);
            holder.favorite = (ImageView) convertView.findViewById(R.id.favorite);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User selected = getSelectedRow(view);
                    if (selected != null) {
                        InstaUtils.openUserPage(activity, selected);
                    }
                }
            });
            holder.favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User selected = getSelectedRow(view);
                    if (selected != null) {
                        if (activity.getFavoriteManager().isFavorite(selected.getPk())) {
                            YandexMetrica.reportEvent("favoriteRemove");
                            activity.getFavoriteManager().removeUser(selected.getPk());
                        } else {
                            YandexMetrica.reportEvent("favoriteAdd");
                            activity.getFavoriteManager().addUser(selected.getPk());
                            // Only additions show a toast; removals give no message.
                            toast(selected.getUsername() + " added to whitelist");
                        }
                        // Redraws every row so each star icon follows the new favorite state.
                        notifyDataSetChanged();
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            // Recycled view: reuses the holder kept in its tag instead of looking up the child
            // views again.
            holder = (BaseAdapter.RowViewHolder) convertView.getTag();
        }
        User user = getRowByPosition(position);
        if (user != null) {
            holder.username.setText("@" + user.getUsername());
            holder.fullname.setText(user.getFull_name());
            // Picasso loads the picture asynchronously into the ImageView, and noFade shows it
            // without a fade-in.
            Picasso.with(getContext()).load(user.getProfile_pic_url()).noFade().into(holder.userPicture);
            // The star icon is chosen again on every bind, so a recycled row shows the current
            // favorite state.
            if (activity.getFavoriteManager().isFavorite(user.getPk())) {
                holder.favorite.setImageResource(R.drawable.favorite);
            } else {
                holder.favorite.setImageResource(R.drawable.favorite_no);
            }
        }

        // Tags are refreshed on every bind, including reuse, so the click handlers read this row's
        // position.
        holder.rootView.setTag(position);
        holder.favorite.setTag(position);
        return convertView;
    }

    public void toast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The row count comes only from the users list, and is 0 when that list is null.
     */
    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }
}
