package ipa.object.tray;

import ipa.object.Response;

/**
 * Answer holding one user's story tray.
 */
public class SingleTrayResponse extends Response {

    private Tray tray;

    public Tray getTray() {
        return tray;
    }
}
