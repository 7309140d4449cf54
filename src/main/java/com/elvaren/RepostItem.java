package com.elvaren;

/**
 * A downloaded post: the image file, its caption and author, and the video url of a video post.
 */
public class RepostItem {

    private String imageUri;
    private String comment;
    private String author;
    private String videoUrl;

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isVideo() {
        return videoUrl != null && !videoUrl.isEmpty();
    }
}
