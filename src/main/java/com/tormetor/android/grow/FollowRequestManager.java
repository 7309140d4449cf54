package com.tormetor.android.grow;

import android.content.Context;

import com.tormetor.android.utils.FileUtils;

import ipa.api.CommonUtils;
import ipa.api.LineListener;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-account list of sent requests in insertion order, mirrored to "followrequest-<userId>" in
 * internal storage.
 */
public class FollowRequestManager {

	private List<FollowRequest> list;
	private Context context;
	private long userId;

	public FollowRequestManager(Context context, long userId) {
		this.context = context;
		this.userId = userId;
		load();
	}

	private File file(Context context) {
		return new File(context.getFilesDir(), "followrequest-" + userId);
	}

	/**
	 * Replaces the in-memory list from disk. A malformed line makes Long.valueOf throw.
	 */
	private synchronized void load() {
		list = new ArrayList<FollowRequest>();
		// each line holds "<userId> <time>"
		CommonUtils.readLines(file(context), new LineListener() {
			@Override
			public void onLine(String line) {
				String[] parts = line.split(" ");
				FollowRequest fr = new FollowRequest(Long.valueOf(parts[0]), Long.valueOf(parts[1]));
				list.add(fr);
			}
		});
	}

	/**
	 * Rewrites the whole file from the list. FileWriter truncates first, so a completed save
	 * leaves the file matching memory.
	 */
	private synchronized void save() {
		PrintWriter writer = null;
		try {
			File file = file(context);
			if (!file.exists()) {
				file.createNewFile();
			}
			writer = new PrintWriter(new FileWriter(file));
			for (FollowRequest r : list) {
				writer.println(r.getUserId() + " " + r.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * The list is oldest first because add only appends. The head is returned only once it is more
	 * than 24 hours old; otherwise the result is null.
	 */
	public FollowRequest findFirstToUnfollow() {
		if (list.size() > 0) {
			FollowRequest firstRequest = list.get(0);
			if (firstRequest.getTime() < hoursAgo(24)) {
				return firstRequest;
			}
		}
		return null;
	}

	/**
	 * appends it to file
	 */
	public void add(FollowRequest followRequest) {
		// Appends a single line instead of rewriting the file.
		list.add(followRequest);
		FileUtils.append(file(context), followRequest.getUserId() + " " + followRequest.getTime());
	}

	public void remove(FollowRequest followRequest) {
		// Matches on both user id and time. Nothing is written when no entry matches.
		if (list.remove(followRequest)) {
			save();
		}
	}

	public boolean contains(long requestUserId) {
		for (FollowRequest r : list) {
			if (r.getUserId() == requestUserId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts only requests strictly newer than the cutoff; for hours=1 that is the last 3,600,000
	 * ms.
	 */
	public int countRequestsForLastHours(int hours) {
		long t = hoursAgo(hours);
		int count = 0;
		for (FollowRequest r : list) {
			if (r.getTime() > t) {
				count++;
			}
		}
		return count;
	}

	private long hoursAgo(int hours) {
		// For example, 24 hours is 86,400,000 ms. The product is computed in int before the
		// subtraction.
		return System.currentTimeMillis() - 60 * 60 * 1000 * hours;
	}

}
