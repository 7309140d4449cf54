/*
 * Callback for a download: one success call or the failing exception.
 */
package com.elvaren;

public interface OnDownload {
	void onImageDownloaded();

	void onException(Exception e);
}
