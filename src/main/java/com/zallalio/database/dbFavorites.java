/*
 * Stores favorite channels keyed by URL, plus one autoload record that names a playlist, in the
 * database opened through the SQLiteOpenHelper passed in. Each method opens the database from that
 * helper for its own call. Both inserts use replace-on-conflict, so saving a favorite or autoload
 * entry whose key already exists overwrites that row. getList turns the stored rows back into
 * Channel objects, and the autoload methods read back, test or clear the single keyed record.
 */
package com.zallalio.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zallalio.iptv_player.model.Channel;

import java.util.ArrayList;

public class dbFavorites {

    public static final String TABLE_FAVORITES = "favorites";
    public static final String TABLE_AUTOLOAD = "autoload";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_IMG = "img";

    public static final String COLUMN_LOAD = "load";
    public static final String COLUMN_ISURL = "isUrl";

    /**
     * URL is the primary key, so two channels with the same URL but different names share one
     * favorite row.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_FAVORITES + "(" +
            COLUMN_NAME + " TEXT, " +
            COLUMN_URL + " TEXT PRIMARY KEY, " +
            COLUMN_IMG + " TEXT)";

    public static final String DROP_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_FAVORITES;

    public static final String CREATE_AUTOLOAD =
            "CREATE TABLE " + TABLE_AUTOLOAD + "(" +
            COLUMN_LOAD + " TEXT PRIMARY KEY, " +
            COLUMN_NAME + " TEXT, " +
            COLUMN_URL + " TEXT, " +
            COLUMN_ISURL + " BOOLEAN)";

    public static final String DROP_AUTOLOAD =
            "DROP TABLE IF EXISTS " + TABLE_AUTOLOAD;

    private SQLiteOpenHelper dbHelper;

    public dbFavorites(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void insert(Channel s) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, s.getName());
        values.put(COLUMN_URL, s.getUrl());
        values.put(COLUMN_IMG, s.getImg());
        // CONFLICT_REPLACE removes any row with the same url before inserting, so favoriting a
        // channel again updates its name and image.
        db.insertWithOnConflict(TABLE_FAVORITES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Returns the number of rows removed: 1 if the URL was a favorite, otherwise 0.
     */
    public int delete(String url){
        return dbHelper.getWritableDatabase().delete(TABLE_FAVORITES, COLUMN_URL + " = ? ",
                new String[] {url});
    }

    public boolean isFavorite(String url) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // String.valueOf turns a null url into the text "null", so a null argument is looked up as
        // that literal instead of failing.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_FAVORITES + " WHERE " +
                COLUMN_URL + "=?", new String[] {String.valueOf(url)});
        cursor.moveToFirst();
        db.close();
        if (cursor.getCount() > 0){
            cursor.close();
            return true;
        }else {
            cursor.close();
            return false;
        }
    }

    /**
     * Columns are read by position in CREATE_TABLE order: 0 name, 1 url, 2 img. The constant 0 and
     * true fill Channel fields the table does not store. The color is drawn at random, so it can
     * differ between calls.
     */
    final public ArrayList<Channel> getList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_FAVORITES, null);
        ArrayList<Channel> list = new ArrayList<>();

        // moveToFirst is false on an empty table, which leaves the list empty.
        if (cursor.moveToFirst()){
            do {
                list.add(new Channel(cursor.getString(0), 0, cursor.getString(1),
                        cursor.getString(2), true, ColorGenerator.MATERIAL.getRandomColor()));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public void setAutoload(String name, String url, boolean isUrl){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The key is the fixed text "Load", so each call replaces the previous autoload row
        // instead of adding a second one.
        values.put(COLUMN_LOAD, "Load");
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_URL, url);
        values.put(COLUMN_ISURL, isUrl);
        db.insertWithOnConflict(TABLE_AUTOLOAD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public int clearAutoload(){
        // Deletes every autoload row and returns how many were removed.
        return dbHelper.getWritableDatabase().delete(TABLE_AUTOLOAD, null, null);
    }

    public String[] getAutoload() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_AUTOLOAD, null);
        cursor.moveToFirst();
        db.close();
        if (cursor.getCount() > 0){
            // Position 0 is the "Load" key, so 1 to 3 give name, url and isUrl. isUrl was bound as
            // an integer, so it comes back as the text "1" or "0".
            String path[] = {cursor.getString(1), cursor.getString(2), cursor.getString(3)};
            cursor.close();
            return path;
        }else{
            cursor.close();
            return null;
        }
    }

    /**
     * True when the stored autoload row's url equals the given one, e.g. to mark which playlist
     * currently opens at start.
     */
    public boolean isAutoload(String url) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_AUTOLOAD + " WHERE " +
                COLUMN_URL + "=?", new String[] {String.valueOf(url)});
        cursor.moveToFirst();
        db.close();
        if (cursor.getCount() > 0){
            cursor.close();
            return true;
        }else {
            cursor.close();
            return false;
        }
    }

}
