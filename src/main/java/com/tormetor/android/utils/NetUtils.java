package com.tormetor.android.utils;

import ipa.api.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

public class NetUtils {

    /**
     * Writes the body at the url to the file; a failed download throws.
     */
    public static void downloadFile(String url, File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(download(url));
        } finally {
            out.close();
        }
    }

    /**
     * The page at the url as UTF-8 text.
     */
    public static String getHTML(String url) throws Exception {
        return new String(download(url), "UTF-8");
    }

    private static byte[] download(String url) throws Exception {
        byte[] body = CommonUtils.downloadBytes(new URL(url));
        if (body == null) {
            throw new Exception("Download failed: " + url);
        }
        return body;
    }
}
