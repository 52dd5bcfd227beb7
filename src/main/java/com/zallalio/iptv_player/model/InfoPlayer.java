package com.zallalio.iptv_player.model;

/**
 * A video player the user can pick as default: its label and its package name ("" for the
 * built-in player).
 */
public class InfoPlayer {
    private String name;
    /**
     * An empty string marks the built-in player.
     */
    private String packageName;

    public InfoPlayer(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
