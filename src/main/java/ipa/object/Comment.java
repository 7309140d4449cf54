package ipa.object;

/**
 * A comment on a post. The post's code and image url are not in the API answer: CommentsFragment
 * sets them. Comments sort newest first.
 */
public class Comment implements Comparable<Comment> {

    private User user;
    private String text;
    private long created_at;
    private String itemCode;
    private String itemImageUrl;

    public User getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemImageUrl() {
        return itemImageUrl;
    }

    public void setItemImageUrl(String itemImageUrl) {
        this.itemImageUrl = itemImageUrl;
    }

    @Override
    public int compareTo(Comment other) {
        return Long.compare(other.created_at, created_at);
    }
}
