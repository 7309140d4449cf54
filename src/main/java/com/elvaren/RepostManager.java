/*
 * Downloads the image named by a web page's Open Graph tags into a public Pictures subfolder,
 * stores the page's author, comment text and video link in a Metadata store keyed by file name,
 * and lists saved images back as RepostItems. download runs on its own thread: parsePage fetches
 * and parses the HTML, createFilename builds the name, downloadFile writes the bytes, and only
 * then is metadata stored and the listener told. repostItemList sorts the folder's jpeg files
 * newest first, trims the oldest beyond SIZE, and reads metadata for each remaining file.
 * getDownloadDirectory supplies the folder to both paths.
 */
package com.elvaren;

import android.content.Context;
import android.os.Environment;

import com.tormetor.android.utils.NetUtils;

import ipa.api.CommonUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RepostManager {

	/**
	 * Limit on kept files; each listing removes at most two beyond it, so 23 files shrink to 21.
	 */
	public final static int SIZE = 20;
	private Metadata metadata;

	public RepostManager(Context context) {
		metadata = new Metadata(context);
	}

	/**
	 * The whole response is buffered in memory before the file is opened, so a read failure never
	 * reaches the output stream.
	 */
	private void downloadFile(String url, File file) throws Exception {

		URL u = new URL(url);
		URLConnection uc = u.openConnection();
		InputStream raw = uc.getInputStream();
		InputStream in = new BufferedInputStream(raw);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int read = 0;
		try {
			while ((read = in.read()) != -1) {
				out.write((byte) read);
			}
		} finally {
			in.close();
		}

		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(out.toByteArray());
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * Returns at once; both listener callbacks run on the new background thread, not the caller's.
	 */
	public void download(final String link, final OnDownload listener) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
					Page p = parsePage(link);
					if (p == null) {
						throw new Exception("Page is empty");
					}
					String filename = createFilename(p);
					File directory = getDownloadDirectory();
					File copy = new File(directory, filename);
					String base = directory.getCanonicalPath() + File.separator;
					// Canonical paths reject names that resolve outside the directory, such as an
					// author containing "../".
					if (!copy.getCanonicalPath().startsWith(base)) {
						throw new Exception("Invalid file name: " + filename);
					}
					// The file exists empty before the fetch; metadata is stored under the same
					// name only after a full download, and a failed one removes the file it made.
					boolean created = copy.createNewFile();
					try {
						downloadFile(p.getImageUrl(), copy);
					} catch (Exception e) {
						// created is false when the name already existed, so a failed fetch leaves
						// that earlier file in place.
						if (created) {
							copy.delete();
						}
						throw e;
					}
					metadata.setAuthor(filename, p.getAuthor());
					metadata.setComment(filename, p.getComment());
					metadata.setVideoUrl(filename, p.getVideoUrl());
					listener.onImageDownloaded();
				} catch (Exception e) {
					e.printStackTrace();
					listener.onException(e);
				}
			}
		}).start();

	}

	private static String createFilename(Page p) {
		StringBuilder filename = new StringBuilder();
		if (p.getAuthor() != null) {
			filename.append(p.getAuthor().substring(1));
			filename.append("_");
		}
		filename.append(p.getImageUrl().hashCode()).append(".jpeg");
		return filename.toString();
	}

	public List<RepostItem> repostItemList() {
		List<RepostItem> result = new ArrayList<>();
		try {
			File directory = RepostManager.getDownloadDirectory();
			File[] filesArray = directory.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.getName().endsWith("jpeg");
				}
			});
			// listFiles gives null for an unreadable folder; Arrays.asList then throws, and the
			// catch returns an empty list.
			List<File> files = new ArrayList<>(Arrays.asList(filesArray));
			Collections.sort(files, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					// Newer files come first, which leaves the oldest at the end for removeOldest.
					return Long.valueOf(rhs.lastModified()).compareTo(lhs.lastModified());
				}
			});
			removeOldest(files);
			removeOldest(files);
			for (File f : files) {
				RepostItem item = new RepostItem();
				item.setComment(metadata.getComment(f.getName()));
				item.setAuthor(metadata.getAuthor(f.getName()));
				item.setVideoUrl(metadata.getVideoUrl(f.getName()));
				item.setImageUri(f.getAbsolutePath());
				result.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void removeOldest(List<File> files) {

		if (files.size() > SIZE) {
			// The list only drops the file once deletion succeeds; a sibling named with ".mp4"
			// appended, like "x.jpeg.mp4", is deleted too.
			File file = files.get(files.size() - 1);
			if (file.delete()) {
				files.remove(files.size() - 1);
				new File(file.getPath() + ".mp4").delete();
			}
		}

	}

	public static File changeExt(File f, String newExtension) {
		String child = f.getAbsolutePath();
		// Everything after the last dot is replaced: "/a/b.jpeg" with "mp4" becomes "/a/b.mp4".
		child = child.substring(0, child.lastIndexOf(".") + 1) + newExtension;
		return new File(child);
	}

	public static File getDownloadDirectory() {
		File result = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"UnfollowersRepostData");
		if (!result.exists()) {
			// mkdir creates only the last level and its result is ignored, so the folder may still
			// be missing.
			result.mkdir();
		}
		return result;
	}

	/**
	 * Returns null when no og:image was found or any fetch or parse step throws; for repeated tags
	 * the last one wins.
	 */
	private Page parsePage(String link) {
		Page page = null;
		try {
			page = new Page(link);
			String html = NetUtils.getHTML(link);
			for(Meta m : PageParser.findMeta(html)) {
				if ("og:image".equals(m.getProperty())) {
					page.setImageUrl(m.getContent());
				}
				if ("og:description".equals(m.getProperty())) {
					try {
						String content = m.getContent();
						// Takes the text from the first "@" up to the next ")", so "by Ann (@ann)
						// on" gives "@ann"; if either is missing, substring throws and the author
						// stays null.
						int from = content.indexOf("@");
						int to = content.indexOf(")", from);
						page.setAuthor(content.substring(from, to));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if ("og:video".equals(m.getProperty())) {
					if (!CommonUtils.isEmpty(m.getContent())) {
						page.setVideoUrl(m.getContent());
					}
				}
			}
			try {
				int from = html.indexOf("\"text\":\"");
				// A match at index 0 is skipped because the check is from > 0.
				if (from > 0) {
					int to = html.indexOf("\"}", from + "\"text\":\"".length());
					html = html.substring(from + "\"text\":\"".length(), to);
					if (page.getAuthor() != null) {
						page.setComment("Repost " + page.getAuthor() + " " + decode(html));
					} else {
						page.setComment(decode(html));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (page.getImageUrl() == null) {
				page = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			page = null;
		}
		return page;
	}

	private static final String decode(String str) {
		if (str == null) {
			return "";
		}

		int idx = str.indexOf("\\u");
		while (idx > -1 && idx <= str.length() - 6) {
			String u = str.substring(idx + 2, idx + 6);
			str = str.substring(0, idx) + (char)Integer.parseInt(u, 16) + str.substring(idx + 6);
			idx = str.indexOf("\\u");
		}
		// The regex matches a literal backslash followed by n.
		str = str.replaceAll("\\\\n", "\n");
		return str;
	}

}
