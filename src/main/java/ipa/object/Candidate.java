package ipa.object;

/**
 * One served size of an image or video.
 */
public class Candidate {

    private String url;

    public String getUrl() {
        return url;
    }
}
