/*
 * Binds RepostItem rows, each showing a comment and an image loaded from a local file with
 * Picasso, and wires three buttons per row: repost sends the media to the package set in
 * startActionSendIntent, open views it, and share offers a system chooser. Each button carries its
 * row position as a tag, which getCurrentItem reads at click time to find the item. Video items go
 * through downloadVideo, which caches the file on disk next to the image path; images use the file
 * at getImageUri directly. Repost and open clicks alternate with an interstitial ad through
 * canShowInterstetial.
 */
package com.elvaren;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.detectunfollowers.R;
import com.tormetor.android.utils.NetUtils;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RepostAdapter extends ArrayAdapter<String> {
	static interface onDownloadListener {
		void onDownloadComplete(File f);
	}
	/**
	 * MIME types put on the send and view intents for the two kinds of media.
	 */
	public static final String TYPE_IMAGE = "image/jpeg";
	public static final String TYPE_VIDEO = "video/mp4";
	
	/**
	 * Stored in the row's tag so findViewById runs only once per inflated row.
	 */
	static class ViewHolder {
		TextView comment;
		Button share;
		Button repost;
		Button open;
		ImageView image;
	}
	
	private List<RepostItem> items;
	private RepostActivity activity;
	
	public RepostAdapter(RepostActivity activity) {
		super(activity, R.layout.repost_row);
		this.activity = activity;
		items = new ArrayList<RepostItem>();
	}
	
	/**
	 * The list is kept by reference, not copied; callers must call notifyDataSetChanged
	 * afterwards, as RepostActivity.updateAdapter does.
	 */
	public void setItems(List<RepostItem> items) {
		this.items = items;
	}

	public List<RepostItem> getItems() {
		return items;
	}	
	
	private void startActionSendIntent(String filetype, File f) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setPackage("com.instagram.android");
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		shareIntent.setType(filetype);
		activity.startActivity(shareIntent);		
	}

	private void startActionViewIntent(String filetype, File f) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_VIEW);
		shareIntent.setDataAndType(Uri.parse("file://" + f.getAbsolutePath()), filetype);
		activity.startActivity(shareIntent);		
	}	

	private void copyText(String text) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE); 
		// The copied text is used as both the clip label and its content.
		ClipData clip = ClipData.newPlainText(text, text);
		clipboard.setPrimaryClip(clip);		
	}
	
	public void toast(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}
	
	private void copyTextAndToast(String text) {
		copyText(text);
		toast("Text copied to clipboard");		
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		RepostItem item;
		// Listeners are attached only when a row is inflated; they read the position tag at click
		// time, so a recycled row acts on whichever item it currently shows.
		if(row == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.repost_row, parent, false);
			holder = new ViewHolder();
			holder.comment = (TextView) row.findViewById(R.id.comment);
			holder.image = (ImageView) row.findViewById(R.id.image);
			holder.share = (Button) row.findViewById(R.id.share);
			holder.repost = (Button) row.findViewById(R.id.repost);
			holder.repost.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					YandexMetrica.reportEvent("repost_repost_button");
					
					// When the ad is shown the click does nothing else and must be repeated; on
					// the first click iShowCount is 1, so the action runs, and on the second it is
					// 2, so the ad shows if loaded.
					if (canShowInterstetial()) {
						Appodeal.show(activity, 3);
					} else {
						final RepostItem item = getCurrentItem(v);
						if (item == null) return ;		
						if (item.isVideo()) {
							downloadVideo(item, new onDownloadListener() {
								
								@Override
								public void onDownloadComplete(File f) {
									// The comment is copied to the clipboard before the send
									// intent so it can be pasted in the receiving app.
									copyTextAndToast(item.getComment());
									startActionSendIntent(TYPE_VIDEO, f);
								}
							});
						} else {
							copyTextAndToast(item.getComment());
							File f = new File(item.getImageUri());
							startActionSendIntent(TYPE_IMAGE, f);
						}					
					}				
				}
			});
			
			holder.open = (Button) row.findViewById(R.id.open);
			holder.open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					YandexMetrica.reportEvent("repost_open_button");
					
					if (canShowInterstetial()) {
						Appodeal.show(activity, 3);
					} else {
						
						final RepostItem item = getCurrentItem(v);
						if (item == null) return ;		
						if (item.isVideo()) {
							downloadVideo(item, new onDownloadListener() {
								
								@Override
								public void onDownloadComplete(File f) {
									startActionViewIntent(TYPE_VIDEO, f);
								}
							});
						} else {
							File f = new File(item.getImageUri());	
							startActionViewIntent(TYPE_IMAGE, f);
						}
					}				
				}		
			});
			holder.share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					YandexMetrica.reportEvent("repost_share_button");
					final RepostItem item = getCurrentItem(v);
					if (item == null) return ;
					
					if (item.isVideo()) {
						downloadVideo(item, new onDownloadListener() {
							
							@Override
							public void onDownloadComplete(File f) {
								Intent sharingIntent = new Intent(Intent.ACTION_SEND);
								sharingIntent.setType(TYPE_VIDEO);
								// videoFile(item) gives the same path as f, the file the download
								// just completed.
								sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile(item)));
								activity.startActivity(Intent.createChooser(sharingIntent, "Share Image"));							
							}
						});
					} else {
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType(TYPE_IMAGE);
						File f = new File(item.getImageUri());
						sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
						activity.startActivity(Intent.createChooser(sharingIntent, "Share Image"));	
					}
				}
			});
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// An out-of-range position yields null, and then a reused row keeps showing its previous
		// content.
		item = getRowByPosition(position);
		if(item != null) {
			holder.comment.setText(item.getComment());
			String uri = Uri.fromFile(new File(item.getImageUri())).toString();
			Picasso.with(activity)
			.load(uri)
			.fit().centerCrop()
			.noFade()
			.into(holder.image);
		}		
		
		// Tags are refreshed on every bind, including reused rows, so click handlers see the
		// current position.
		holder.open.setTag(position);
		holder.repost.setTag(position);
		holder.share.setTag(position);
		return row;		
	}
	
	/**
	 * Static, so the count is shared by every adapter instance and survives activity recreation.
	 */
	private static int iShowCount = 1;
	// every second click, if an interstitial (ad type 3) is loaded
	private boolean canShowInterstetial() {
		// The post-increment counts every call; because of the short-circuit, Appodeal.isLoaded is
		// only checked on even counts.
		return (iShowCount++ % 2 == 0) && Appodeal.isLoaded(3);
	}
	
	/**
	 * The video path is the image path plus ".mp4", so "/d/abc.jpg" becomes "/d/abc.jpg.mp4".
	 */
	public static File videoFile(RepostItem item) {
		RepostManager.getDownloadDirectory();
		String imagePath = item.getImageUri();
		return new File(imagePath + ".mp4");
	}
	
	/**
	 * An existing file is reused without downloading. Otherwise the download runs on a new thread,
	 * and the listener is called on the UI thread once the file is there.
	 */
	private void downloadVideo(RepostItem item, onDownloadListener listener) {			
		final File f = videoFile(item);
		if (f.exists()) {
			listener.onDownloadComplete(f);
			return ;
		}
		
		activity.showLoading();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The file is created before the download starts, which is why the failure
					// path below deletes it.
					f.createNewFile();
					NetUtils.downloadFile(item.getVideoUrl(), f);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed download deletes the partial file so a later click retries it, and
					// the listener is not called.
					f.delete();
				}
				
				// hideLoading posts itself to the UI thread; the listener is posted separately and
				// runs only if the file still exists, so a failed download makes no callback.
				activity.hideLoading();
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (f.exists()) {
							listener.onDownloadComplete(f);
						}
					}
				});
				
				
			}
		}).start();
	}	
	
	private RepostItem getCurrentItem(View v) {
		// The tag set in getView is unboxed to the position; unlike getRowByPosition, an
		// out-of-range position throws here.
		int position = (Integer) v.getTag();
		return items.get(position);
	}
	
	private RepostItem getRowByPosition(int position) {
		RepostItem ret = null;
		try {
			ret = items.get(position);
		} catch (Exception e) {
		}
		return ret;
	}	
	
	@Override
	public int getCount() {
		// A null list, possible through setItems, counts as zero rows.
		return items == null ? 0 : items.size();
	}
}
