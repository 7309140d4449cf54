/*
 * Binds one user's story items to rows that show a thumbnail and either a video length or "Image".
 * Tapping a row opens a three-choice dialog. The chosen item is then downloaded on a worker thread
 * into a per-user file under the public Downloads folder, and the download is skipped if that file
 * already exists. Back on the UI thread, the file is opened, shared, or its path is shown. Each
 * row's position is kept in its root view's tag, so the listener attached once per inflated row
 * finds the item currently bound there.
 */
package com.tormetor.android.tabs.story;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.detectunfollowers.R;
import com.tormetor.android.utils.NetUtils;
import com.squareup.picasso.Picasso;

import ipa.object.tray.Item;

import java.io.File;
import java.util.List;

public class ItemAdapter extends ArrayAdapter<String> {
    /**
     * Stays null until setItems is called; getCount treats null as an empty list, so no row is
     * built before then.
     */
    private List<Item> items;
    private Activity activity;
    private String username;
    /**
     * One spinner dialog, created lazily by showLoading and reused for every download this adapter
     * starts.
     */
    private ProgressDialog progress;

    public ItemAdapter(Activity act, String username) {
        super(act, R.layout.row_tray_item);
        this.username = username;
        this.activity = act;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Overridden so the row count follows items rather than ArrayAdapter's own string list,
        // which this class never fills.
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // Only newly inflated rows get a listener; recycled rows keep theirs, which is why the
        // listener reads the position from the tag instead of capturing it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_tray_item, parent, false);
            holder = new ItemViewHolder();
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.non_follower_root_row);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    CharSequence[] cs = {"Open", "Share", "Download"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setItems(cs, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, final int which) {
                            // The tag is rewritten on every bind, so this gives the item currently
                            // shown in the row, not the one shown when the listener was created.
                            final int pos = (Integer) v.getTag();
                            final Item item = items.get(pos);
                            final File f = getFileByResultUrl(username, item);
                            // download is called even for files already saved; it then skips the
                            // network, briefly shows the spinner and still calls back.
                            download(item.getResultUrl(), f, new DownloadCompleteListener() {
                                @Override
                                public void onComplete() {
                                    // After a failed download the file has been deleted, so no
                                    // action runs and only the error toast appears.
                                    if (f.exists()) {
                                        // "which" is the index into cs: 0 opens, 1 shares, anything
                                        // else shows the saved path.
                                        if (which == 0) {
                                            open(f, item);
                                        } else if (which == 1) {
                                            Intent share = new Intent(Intent.ACTION_SEND);
                                            share.setType(item.getContentType());
                                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                            activity.startActivity(share);
                                        } else {
                                            new AlertDialog.Builder(activity).setTitle("Downloaded!").setMessage("Path: " + f.getAbsolutePath()).setCancelable(true).setPositiveButton("Open", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface di, int w) {
                                                    open(f, item);
                                                }
                                            }).show();
                                        }
                                    }
                                }
                            });
                        }
                    });
                    builder.show();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        Item item = items.get(position);
        if (item.getVideo_duration() != null) {
            holder.duration.setText("Video: " + item.getVideo_duration().intValue() + " s");
        } else {
            holder.duration.setText("Image");
        }
        if (item != null) {
            // Uses the first image candidate as the thumbnail; noFade stops the fade-in animation
            // when a recycled row is rebound.
            Picasso.with(activity).load(item.getImage_versions2().getCandidates().get(0).getUrl())
                    .noFade()
                    .into(holder.image);
        }
        holder.rootView.setTag(position);
        return convertView;
    }

    private void open(File f, Item item) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(f));
        intent.setDataAndType(Uri.fromFile(f), item.getContentType());
        activity.startActivity(intent);
    }

    /**
     * The name joins the username, the hash of the result URL and the extension, for example
     * "alice_-42.jpg" (hashCode can be negative), so the same item always maps to the same file.
     */
    private File getFileByResultUrl(String username, Item item) {
        final File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File dir = new File(base, "StorySaver");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return new File(dir, username + "_" + item.getResultUrl().hashCode() + item.getFileExt());
    }

    /**
     * Dismisses any existing spinner before showing it again; the listener runs on the UI thread
     * after a skip, a success or a failure.
     */
    private void download(final String url, final File f, final DownloadCompleteListener listener) {
        hideLoading();
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file is created before the download starts, so an existing file is
                    // treated as a finished download.
                    if (!f.exists()) {
                        f.createNewFile();
                        NetUtils.downloadFile(url, f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Deleting the partial file lets the next attempt retry instead of reusing an
                    // incomplete file.
                    f.delete();
                    toast("Download error. Try again");
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        listener.onComplete();
                    }
                });
            }
        }).start();
    }

    interface DownloadCompleteListener {
        void onComplete();
    }

    /**
     * Posts to the UI thread so the worker thread in download can call it.
     */
    public void toast(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The dialog closes with back but not with an outside touch; closing it only hides the
     * spinner, and the worker thread keeps running. Errors from show are printed, not thrown.
     */
    public void showLoading() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(activity);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setTitle("Downloading");
                progress.setMessage("Please wait");
                progress.setIndeterminate(true);
                progress.setCancelable(true);
                progress.setCanceledOnTouchOutside(false);
            }
            progress.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before the first showLoading; errors from dismiss are printed.
     */
    public void hideLoading() {
        if (progress != null) {
            try {
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches a row's views and is stored as the row's tag, so recycled rows skip findViewById.
     */
    public static class ItemViewHolder {
        public View rootView;
        public ImageView image;
        private TextView duration;
    }
}
