package ipa.object.tray;

import ipa.object.Response;

import java.util.List;

/**
 * Answer holding the story trays of the followed users.
 */
public class TrayListResponse extends Response {

    private List<Tray> tray;

    public List<Tray> getTray() {
        return tray;
    }
}
