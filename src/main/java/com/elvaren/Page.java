/*
 * Holds what is read from one post page: the image url, author, caption and video url, each null
 * until its setter runs. The link is fixed at construction, and only the four read values have
 * accessors.
 */
package com.elvaren;

/**
 * What RepostManager reads off a post page: its image, author ("@name"), caption and video.
 */
public class Page {

    /**
     * Final, so a Page always describes the one link it was made for.
     */
    private final String link;
    private String imageUrl;
    private String author;
    private String comment;
    private String videoUrl;

    public Page(String link) {
        this.link = link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
