/*
 * Keeps one SQLite database file holding the playlist, favorites and autoload tables, and hands
 * out helper objects for them through static getters. Construction must come first: the
 * constructor stores itself in a static field that get() reads, so before that get() returns null
 * and the table getters throw NullPointerException. The logo helper is built from the Context
 * because it opens its own separate database file.
 */
package com.zallalio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final int DB_VERSION = 1;
    public static final String DATABASE_NAME = "IPTVbase.db";
    private final Context ctx;
    private final dbPlaylist playlist;
    private final dbFavorites favorites;
    private final dbLogo logo;
    /**
     * Each new DBHelper overwrites this, so the static getters see the most recently constructed
     * one.
     */
    private static DBHelper instance;

    public static DBHelper get() {
        return instance;
    }

    public static dbPlaylist getPlaylist() {
        return get().playlist;
    }

    public static dbFavorites getFavorites() {
        return get().favorites;
    }

    public static dbLogo getLogo() {
        return get().logo;
    }

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
        playlist = new dbPlaylist(this);
        favorites = new dbFavorites(this);
        logo = new dbLogo(context);
        instance = this;
        ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(dbPlaylist.CREATE_TABLE);
        db.execSQL(dbFavorites.CREATE_TABLE);
        db.execSQL(dbFavorites.CREATE_AUTOLOAD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every table and recreates them empty, so stored playlists,
        // favorites and the autoload row are lost, not migrated.
        db.execSQL(dbPlaylist.DROP_TABLE);
        db.execSQL(dbFavorites.DROP_TABLE);
        db.execSQL(dbFavorites.DROP_AUTOLOAD);
        onCreate(db);
    }
}
