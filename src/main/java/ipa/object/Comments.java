package ipa.object;

import java.util.List;

/**
 * One page of a post's comments.
 */
public class Comments extends Response {

    private List<Comment> comments;
    private String next_max_id;

    public List<Comment> getComments() {
        return comments;
    }

    /**
     * The max_id of the next page, or null when this is the last page.
     */
    public String parseNextMaxId() {
        return next_max_id == null || next_max_id.isEmpty() ? null : next_max_id;
    }
}
