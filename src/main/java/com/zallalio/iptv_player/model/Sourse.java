package com.zallalio.iptv_player.model;

import android.text.TextUtils;

/**
 * Playlist source: a URL (isURL true) or a local file path (isURL false), with the colour of its
 * letter tile.
 */
public class Sourse {
    /**
     * Key of the source; a pick in FileDialog supplies the time in milliseconds as text.
     */
    private String id;
    private String name;
    /**
     * Read as a web address when isURL is true, otherwise as a local file path.
     */
    private String url;
    private boolean isURL;
    private int color;

    public Sourse(String id, String name, String url, boolean isURL, int color) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.isURL = isURL;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        // Like Channel.getName(): empty or null names come back as a single space, so the letter
        // tile always has a first character.
        return TextUtils.isEmpty(name) ? " " : name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isURL() {
        return isURL;
    }

    public int getColor() {
        return color;
    }
}
