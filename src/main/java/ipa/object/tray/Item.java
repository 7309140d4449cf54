package ipa.object.tray;

import ipa.object.Candidate;

import java.util.List;

/**
 * A story item: an image, or a video when video_duration is set.
 */
public class Item extends ipa.object.Item {

    private Double video_duration;
    private List<Candidate> video_versions;

    public Double getVideo_duration() {
        return video_duration;
    }

    private boolean isVideo() {
        return video_duration != null && video_versions != null && !video_versions.isEmpty();
    }

    /**
     * The url of the file to save: the video for a video, else the largest image.
     */
    public String getResultUrl() {
        return isVideo() ? video_versions.get(0).getUrl() : getImage_versions2().getCandidates().get(0).getUrl();
    }

    public String getContentType() {
        return isVideo() ? "video/mp4" : "image/jpeg";
    }

    public String getFileExt() {
        return isVideo() ? ".mp4" : ".jpg";
    }
}
