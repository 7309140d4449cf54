/*
 * Binds a list of users from the abstract getUsers into reusable rows showing name, circular
 * profile picture and whitelist star, and wires row, unfollow and star clicks to the base class
 * actions. getView stores the row position as the tag of each clickable view on every call, and
 * getSelectedRow turns that tag back into a user. Because the tag is an index, a click resolves to
 * whichever user sits at that index in getUsers at click time. search stores the first matching
 * index in foundAt, and getView then highlights the query only in that row.
 */
package com.tormetor.android.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.detectunfollowers.R;
import com.tormetor.android.act.AppPrefs;
import com.tormetor.android.view.CircleTransform;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import ipa.object.User;

import java.util.List;

public abstract class BaseFollowersAdapter extends BaseAdapter {

	/**
	 * Index of the row to highlight, or null; written only by search and read by
	 * setTextHighlighted while rows are drawn.
	 */
	private Integer foundAt;

	public BaseFollowersAdapter(Context context, int itemLayoutId) {
		super(context, itemLayoutId);
	}

	public abstract List<User> getUsers();

	/**
	 * Shows an ad only when ads are enabled in prefs and one is loaded; it returns whether one was
	 * shown.
	 */
	public boolean showAd() {
		if (new AppPrefs(getContext()).isAdsEnabled() && Appodeal.isLoaded(3)) {
			Appodeal.show(activity, 3);
			return true;
		}
		return false;
	}

	/**
	 * An out-of-range position or a null list yields null instead of throwing.
	 */
	public User getRowByPosition(int position) {
		try {
			return getUsers().get(position);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return getUsers() == null ? 0 : getUsers().size();
	}

	@Override
	public User getSelectedRow(View view) {
		User user = null;
		try {
			// The tag must be the Integer set in getView; a missing tag or a stale index is logged
			// and yields null.
			int position = (Integer) view.getTag();
			user = getUsers().get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowViewHolder vh;
		// Inflation and listeners happen once per new row. Recycled rows reuse the holder kept in
		// the row's tag, which is why listeners read the position from the clicked view rather
		// than capturing it.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.row_unfollower, parent, false);

			vh = new RowViewHolder();
			vh.rootView = (LinearLayout) convertView
					.findViewById(R.id.non_follower_root_row);
			vh.username = (TextView) convertView.findViewById(R.id.username);
			vh.fullname = (TextView) convertView.findViewById(R.id.fullname);
			vh.userPicture = (ImageView) convertView
					.findViewById(R.id.user_picture);
			vh.unfollow = (Button) convertView.findViewById(R.id.unfollow);
			vh.favorite = (ImageView) convertView.findViewById(R.id.favorite);

			vh.rootView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					openInstagramPage(view);
				}
			});

			vh.unfollow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					unfollow(view);
				}
			});

			// Toggles whitelisting by pk; only adding shows a toast, and notifyDataSetChanged
			// redraws the star.
			vh.favorite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					User user = getSelectedRow(view);
					if (user != null) {
						if (activity.getFavoriteManager().isFavorite(
								user.getPk())) {
							YandexMetrica.reportEvent("favoriteRemove");
							activity.getFavoriteManager().removeUser(
									user.getPk());
						} else {
							YandexMetrica.reportEvent("favoriteAdd");
							activity.getFavoriteManager().addUser(user.getPk());
							activity.toast(user.getUsername()
									+ " added to whitelist");
						}
						notifyDataSetChanged();
					}
				}
			});

			convertView.setTag(vh);

		} else {
			vh = (RowViewHolder) convertView.getTag();
		}

		User user = getRowByPosition(position);
		// With no user at this position the row keeps whatever it showed before, but its tags are
		// still updated below.
		if (user != null) {

			fillBaseFields(position, vh, user);

			Picasso.with(activity).load(user.getProfile_pic_url()).noFade()
					.transform(new CircleTransform()).into(vh.userPicture);

			if (activity.getFavoriteManager().isFavorite(user.getPk())) {
				vh.favorite.setImageResource(R.drawable.favorite);
			} else {
				vh.favorite.setImageResource(R.drawable.favorite_no);
			}

		}
		// Tags are rewritten on every call, so a recycled row's clicks follow its new position.
		vh.rootView.setTag(position);
		vh.unfollow.setTag(position);
		vh.favorite.setTag(position);

		return convertView;
	}

	public void fillBaseFields(int position, RowViewHolder vh, User user) {
		setTextHighlighted(vh.username, "@" + user.getUsername(), position);
		setTextHighlighted(vh.fullname, user.getFull_name(), position);
	}

	/**
	 * Linear scan for the first user whose username or full name contains the query. Names are
	 * lowercased and the query is used as given. Example: query "ann" over ["bob", "Anna"] gives
	 * foundAt 1. A null query, a null list or no match returns null and clears the highlight.
	 */
	public Integer search() {
		foundAt = null;
		if (getSearchQuery() == null || getUsers() == null) {
			return null;
		}
		for (int i = 0; i < getUsers().size(); i++) {
			User user = getUsers().get(i);
			if (userMatches(user, getSearchQuery())) {
				foundAt = i;
				break;
			}
		}

		return foundAt;
	}

	public void setTextHighlighted(TextView textView, String text,
			Integer position) {
		// A null text, such as a missing full name, is shown empty and never highlighted.
		if (text != null && foundAt != null && foundAt.equals(position) && getSearchQuery() != null) {
			// Example: text "@Anna_K" and query "ann" give startPos 1 and endPos 4, so "Ann" is
			// styled. A row can match on one field only; the other field then falls through to
			// plain text.
			int startPos = text.toLowerCase().indexOf(getSearchQuery());
			if (startPos >= 0) {
				int endPos = startPos + getSearchQuery().length();
				Spannable spanText = new SpannableString(text);
				// A single empty state set applies blue in every state.
				ColorStateList csl = new ColorStateList(
						new int[][] { new int[] {} },
						new int[] { Color.BLUE }
						);
				// Bold blue over [startPos, endPos); the exclusive flags keep the span from
				// growing if text is inserted at either edge.
				spanText.setSpan(new TextAppearanceSpan(null, Typeface.BOLD,
						-1, csl, null), startPos, endPos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setText(spanText);
				return;
			}
		}
		textView.setText(text);
	}

	/**
	 * Null username or full name is skipped rather than failing the match.
	 */
	private boolean userMatches(User user, String query) {
		return (user.getUsername() != null && user.getUsername()
				.toLowerCase().contains(query))
				|| (user.getFull_name() != null && user.getFull_name()
						.toLowerCase().contains(query));
	}

}
