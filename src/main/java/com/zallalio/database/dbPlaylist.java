/*
 * Keeps saved playlists in the shared database: id, display name, location, and whether the
 * location is a URL. insert creates or replaces a row by id. update changes only the name and
 * location of an existing id. getList rebuilds Sourse objects in row order, giving each a color
 * from the supplied generator.
 */
package com.zallalio.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zallalio.iptv_player.model.Sourse;

import java.util.ArrayList;

public class dbPlaylist {

    public static final String TABLE_PLAYLISTS = "playlists";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_ISURL = "isUrl";

    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_PLAYLISTS + "(" +
            COLUMN_ID + " TEXT PRIMARY KEY, " +
            COLUMN_NAME + " TEXT, " +
            COLUMN_URI + " TEXT, " +
            COLUMN_ISURL + " BOOLEAN)";

    public static final String DROP_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_PLAYLISTS;


    private SQLiteOpenHelper dbHelper;

    public dbPlaylist(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * id must not be null, because equals is called on it. An empty id is replaced by the current
     * time in milliseconds as decimal text. Two such inserts in the same millisecond get the same
     * id, so the second replaces the first.
     */
    public void insert(String id, String name, String path, boolean isUrl) {
        if (id.equals("")) id = "" + System.currentTimeMillis();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_URI, path);
        values.put(COLUMN_ISURL, isUrl);
        // Reusing an existing id overwrites the whole row, isUrl included.
        db.insertWithOnConflict(TABLE_PLAYLISTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * isUrl keeps its stored value. An id with no row makes this a no-op.
     */
    public void update(String id, String name, String uri) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_URI, uri);
        db.update(TABLE_PLAYLISTS, values, COLUMN_ID + " = ? ", new String[] {id});
        db.close();
    }

    /**
     * Returns rows removed, 0 or 1, since id is the primary key.
     */
    public int delete(String id){
        return dbHelper.getWritableDatabase().delete(TABLE_PLAYLISTS, COLUMN_ID + " = ? ",
                new String[] {id});
    }

    public boolean isPresent(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Like isFavorite, a null id is searched for as the text "null".
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PLAYLISTS + " WHERE " + COLUMN_ID +
                "=?", new String[] {String.valueOf(id)});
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
     * Columns are read by position in CREATE_TABLE order: 0 id, 1 name, 2 uri, 3 isUrl. The
     * boolean was stored as 1 or 0, so getInt > 0 recovers it. Each call draws fresh colors, so a
     * playlist's color can change between calls.
     */
    final public ArrayList<Sourse> getList(ColorGenerator colorGenerator) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PLAYLISTS, null);
        ArrayList<Sourse> list = new ArrayList<>();
        // An empty table skips the loop and returns an empty list.
        if (cursor.moveToFirst()){
            do {
                Sourse s = new Sourse(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), (cursor.getInt(3) > 0), colorGenerator.getRandomColor());
                list.add(s);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
