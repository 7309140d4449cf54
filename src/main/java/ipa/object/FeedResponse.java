package ipa.object;

import java.util.List;

/**
 * A user's posts, newest first.
 */
public class FeedResponse extends Response {

    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
