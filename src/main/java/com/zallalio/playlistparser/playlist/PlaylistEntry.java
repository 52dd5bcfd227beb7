package com.zallalio.playlistparser.playlist;

/**
 * One stream of a playlist: get(URI) is its address, get(PLAYLIST_METADATA) its title.
 */
public class PlaylistEntry {

    public static final String URI = "uri";
    public static final String PLAYLIST_METADATA = "playlist_metadata";

    private final String uri;
    private final String title;

    public PlaylistEntry(String uri, String title) {
        this.uri = uri;
        this.title = title;
    }

    /**
     * Returns the value stored under key ("uri" or "playlist_metadata"), or null for any other key.
     */
    public String get(String key) {
        // The constant comes first, so a null key returns null instead of throwing.
        if (URI.equals(key)) return uri;
        if (PLAYLIST_METADATA.equals(key)) return title;
        return null;
    }
}
