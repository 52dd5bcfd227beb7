package com.zallalio.iptv_player;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient the app shares (playlist downloads, guide download), so all calls use
 * the same connection pool and dispatcher.
 */
public class NetworkClient {

    private static NetworkClient instance;
    private final OkHttpClient okHttpClient;

    private NetworkClient() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * Synchronized so threads that race on first use still get one shared client.
     */
    public static synchronized NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
