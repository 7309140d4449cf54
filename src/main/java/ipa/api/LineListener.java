/*
 * Callback that receives each line CommonUtils.readLines reads from a file.
 */
package ipa.api;

public interface LineListener {
    void onLine(String line);
}
