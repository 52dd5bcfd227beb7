package com.zallalio.playlistparser.playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * The streams a playlist file lists, in file order.
 */
public class Playlist {

    /**
     * Returned as is: parsers add straight to this list, and it is never replaced.
     */
    private final List<PlaylistEntry> entries = new ArrayList<>();

    public List<PlaylistEntry> getPlaylistEntries() {
        return entries;
    }
}
