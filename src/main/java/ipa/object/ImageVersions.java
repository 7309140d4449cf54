package ipa.object;

import java.util.List;

/**
 * The sizes an image is served in, largest first.
 */
public class ImageVersions {

    private List<Candidate> candidates;

    public List<Candidate> getCandidates() {
        return candidates;
    }
}
