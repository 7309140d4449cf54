package com.elvaren;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import ipa.object.User;

/**
 * Instagram's web pages. Their address is the system property "instagram.web" when it is set,
 * otherwise https://www.instagram.com/.
 */
public class InstaUtils {

    public static String webAddress() {
        return System.getProperty("instagram.web", "https://www.instagram.com/");
    }

    /**
     * True for a post link, such as https://www.instagram.com/p/BXyz/, on instagram.com or on the
     * web address.
     */
    public static boolean isInstagramURL(String text) {
        if (text == null) {
            return false;
        }
        String url = text.trim();
        return url.matches("https?://(www\\.)?instagram\\.com/p/[^/?#\\s]+.*") || url.startsWith(webAddress() + "p/");
    }

    public static void openUserPage(Activity activity, User user) {
        open(activity, webAddress() + user.getUsername() + "/");
    }

    public static void openMedia(Activity activity, String code) {
        open(activity, webAddress() + "p/" + code + "/");
    }

    private static void open(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
