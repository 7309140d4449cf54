package ipa.object.tray;

import ipa.object.User;

import java.util.List;

/**
 * One user's current story: the user and the story items.
 */
public class Tray {

    private User user;
    private List<Item> items;

    public User getUser() {
        return user;
    }

    public List<Item> getItems() {
        return items;
    }
}
