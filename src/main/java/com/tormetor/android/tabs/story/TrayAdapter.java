/*
 * Binds story trays to rows showing the user's @username, full name and profile picture. Tapping a
 * row serializes that tray with Gson and starts ItemsActivity with it in the "tray" extra. The
 * position goes in the root view's tag, so the listener attached once per inflated row resolves
 * the tray currently bound there. The row count follows the list given to setTrayList, and null
 * means zero rows.
 */
package com.tormetor.android.tabs.story;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.detectunfollowers.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.tormetor.android.view.CircleTransform;

import ipa.object.tray.Tray;

import java.util.List;

public class TrayAdapter extends ArrayAdapter<String> {
    /**
     * Holds the caller's list reference; callers call notifyDataSetChanged after setTrayList for
     * rows to update.
     */
    private List<Tray> trayList;
    private Activity activity;

    public TrayAdapter(Activity act) {
        super(act, R.layout.row_tray);
        this.activity = act;
    }

    public void setTrayList(List<Tray> trayList) {
        this.trayList = trayList;
    }

    @Override
    public int getCount() {
        return trayList == null ? 0 : trayList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrayViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_tray, parent, false);
            holder = new TrayViewHolder();
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.non_follower_root_row);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.fullname = (TextView) convertView.findViewById(R.id.fullname);
            holder.userPicture = (ImageView) convertView.findViewById(R.id.user_picture);
            // Attached only when a row is first inflated; it reads the position from the tag at
            // click time because the row gets recycled.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    Tray tray = trayList.get(pos);
                    Gson g = new GsonBuilder().create();
                    Intent intent = new Intent(activity, ItemsActivity.class);
                    // The whole tray, including its user, travels as a JSON string; ItemsActivity
                    // parses it back into a Tray.
                    intent.putExtra("tray", g.toJson(tray));
                    activity.startActivity(intent);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (TrayViewHolder) convertView.getTag();
        }
        Tray item = trayList.get(position);
        if (item != null) {
            holder.username.setText("@" + item.getUser().getUsername());
            holder.fullname.setText(item.getUser().getFull_name());
            // noFade skips the fade-in, so recycled rows swap pictures without animation.
            Picasso.with(activity).load(item.getUser().getProfile_pic_url())
                    .noFade()
                    .transform(new CircleTransform())
                    .into(holder.userPicture);
        }
        // Reset on every bind so the click listener sees this row's current position.
        holder.rootView.setTag(position);
        return convertView;
    }

    public static class TrayViewHolder {
        public View rootView;
        public TextView username;
        public TextView fullname;
        public ImageView userPicture;
    }
}
