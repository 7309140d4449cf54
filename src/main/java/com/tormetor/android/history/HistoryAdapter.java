package com.tormetor.android.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.detectunfollowers.R;
import com.tormetor.android.view.CircleTransform;
import com.elvaren.InstaUtils;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Rows come from the items list, not from ArrayAdapter's own storage; getCount is overridden so
 * the list size sets the row count.
 */
public class HistoryAdapter extends ArrayAdapter<String> {

    /**
     * Activity
     */
    private HistoryActivity activity;

    /**
     * Following history
     */
    private List<HistoryItem> items;

    private PrettyTime prettyTime;

    /**
     * Create a new instance
     */
    public HistoryAdapter(final HistoryActivity activity, final int rowResourceId) {
        super(activity, rowResourceId);
        this.activity = activity;
        prettyTime = new PrettyTime();
    }

    public void setItems(List<HistoryItem> items) {
        this.items = items;
    }

    /**
     * Get the history item of the clicked row
     * @param view
     * @return HistoryItem
     */
    public HistoryItem getSelectedRow(View view) {
        try {
            // Position comes from the tag set on rootView in getView. Any failure, such as a
            // missing tag or an index past the list, gives null.
            int position = (Integer) view.getTag();
            return items.get(position);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final HistoryViewHolder viewHolder;
        if (vi == null) {
            // Inflate the view since it does not exist
            LayoutInflater vi_inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            vi = vi_inflater.inflate(R.layout.history_row, parent, false);
            // Creates a ViewHolder and store references to the five children
            // views
            viewHolder = new HistoryViewHolder();
            viewHolder.rootView = (LinearLayout) vi.findViewById(R.id.history_root);
            viewHolder.username = (TextView) vi.findViewById(R.id.username);
            viewHolder.fullname = (TextView) vi.findViewById(R.id.fullname);
            viewHolder.userPicture = (ImageView) vi.findViewById(R.id.user_picture);
            viewHolder.time = (TextView) vi.findViewById(R.id.unfollow_time);

            // Listeners
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    YandexMetrica.reportEvent("history item pressed");
                    HistoryItem item = getSelectedRow(v);
                    if (item != null) {
                        InstaUtils.openUserPage(activity, item.getUser());
                    }
                }
            });

            // Tag the view with the viewHolder, to be retrieved later
            vi.setTag(viewHolder);
        }
        else {
            // The view already exists. Retrieve the view holder containing
            // references to the 5 children views
            viewHolder = (HistoryViewHolder) vi.getTag();
        }

        // get current item
        HistoryItem currentItem = items.get(position);

        // A null item leaves a recycled row showing its previous text and picture.
        if (currentItem != null) {
            viewHolder.username.setText('@' + currentItem.getUser().getUsername());
            viewHolder.fullname.setText(currentItem.getUser().getFull_name());
            viewHolder.time.setText(prettyTime.format(currentItem.getUnfollowTime()));

            Picasso.with(getContext())
                    .load(currentItem.getUser().getProfile_pic_url())
                    .noFade()
                    .transform(new CircleTransform()).into(viewHolder.userPicture);
        }

        // Attach tag to be used when row is clicked
        viewHolder.rootView.setTag(position);

        return vi;
    }

    public void toast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getCount() {
        // Zero before setItems, so the list can be bound before data is set.
        return items == null ? 0 : items.size();
    }

    /**
     * History row view holder
     */
    public static class HistoryViewHolder {

        public View rootView;

        public TextView username;

        public TextView fullname;

        public ImageView userPicture;

        public TextView time;
    }
}
