package app.model;

import java.util.HashMap;

/**
 * What a station is playing now; storeLinks maps a store's name to its link.
 */
public final class StationInfo {
    public String artist;
    public String title;
    public String album;
    public String imageUrl;
    public String playlist;
    public HashMap<String, String> storeLinks = new HashMap<>();

    @Override
    public String toString() {
        return "artist: " + artist + ", title: " + title;
    }
}
