package ipa.object;

/**
 * One post: its media id for the likers and comments calls, its short code for the post page, and
 * its image versions.
 */
public class Item {

    private String id;
    private String code;
    private ImageVersions image_versions2;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public ImageVersions getImage_versions2() {
        return image_versions2;
    }
}
