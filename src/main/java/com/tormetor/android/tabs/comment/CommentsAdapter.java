/*
 * Binds each comment held by the main activity to a row showing "@username" in bold, then the
 * comment text, then a thumbnail of the post it was made on. getCount and getView both read the
 * activity's comment list by position, so that list has to stay the same between counting rows and
 * drawing them. Each row's root view is tagged with its position on every bind. Tapping a row
 * reads that tag back and opens the commented post by its item code. Inflated rows are reused
 * through a holder stored in the view's tag.
 */
package com.tormetor.android.tabs.comment;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.detectunfollowers.R;
import com.tormetor.android.act.MainActivity;
import com.tormetor.android.tabs.BaseAdapter;
import com.elvaren.InstaUtils;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import ipa.object.Comment;
import ipa.object.User;

public class CommentsAdapter extends BaseAdapter {

    /**
     * Keeps the activity that supplies the comment list, the inflater service and the context used
     * for image loading below.
     */
    public CommentsAdapter(MainActivity activity, int layoutResource) {
        super(activity, layoutResource);
        this.activity = activity;
    }

    @Override
    public User getSelectedRow(View v) {
        // Comment rows are not tied to a selectable user, so this returns null.
        return null;
    }

    public int getCount() {
        // A null list means comments were never loaded, and it counts as zero rows, so the list
        // shows empty instead of failing.
        return activity.getComments() == null ? 0 : activity.getComments().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        CommentViewHolder holder;
        if (v == null) {
            // This runs only when no recycled view is passed in, so the lookups and the click
            // listener are set up once per inflated row.
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.row_comment, parent, false);

            holder = new CommentViewHolder();

            holder.rootView = v.findViewById(R.id.comment_root_row);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YandexMetrica.reportEvent("open comment pressed");
                    // The position comes from the tag set on each bind, so a recycled row opens
                    // the comment it shows now, not the one it was first built for.
                    int position = (Integer) v.getTag();
                    Comment c = activity.getComments().get(position);
                    InstaUtils.openMedia(activity, c.getItemCode());
                }
            });

            holder.text = (TextView) v.findViewById(R.id.comment_text);
            holder.image = (ImageView) v.findViewById(R.id.comment_image);

            v.setTag(holder);
        } else {
            holder = (CommentViewHolder) v.getTag();
        }

        Comment comment = activity.getComments().get(position);
        if (comment != null) {
            // "@username" in bold, followed by the comment text
            String commentText = "@" + comment.getUser().getUsername();
            SpannableStringBuilder span = new SpannableStringBuilder(commentText + " " + comment.getText());
            // The bold covers only indices 0 to commentText.length(). For "@ann" that is 0 to 4,
            // so the space and the comment text stay regular. SPAN_EXCLUSIVE_EXCLUSIVE keeps the
            // bold from spreading to text inserted at either edge.
            span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, commentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.text.setText(span);

            if (comment.getItemImageUrl() != null) {
                // The thumbnail is scaled to 100x100 pixels, and noFade shows it without Picasso's
                // fade-in.
                Picasso.with(activity).load(comment.getItemImageUrl()).noFade().resize(100, 100).into(holder.image);
            } else {
                // Cancelling and clearing keep a reused row from showing the previous comment's
                // thumbnail.
                Picasso.with(activity).cancelRequest(holder.image);
                holder.image.setImageDrawable(null);
            }
        }

        // The tag is set on every bind, whether the view was just inflated or reused, so the click
        // handler always sees the current position.
        holder.rootView.setTag(position);

        return v;
    }

    /**
     * Holds a row's views so that a recycled row skips the findViewById lookups.
     */
    public static class CommentViewHolder {
        public View rootView;
        public TextView text;
        public TextView time;
        public ImageView image;

    }
}
