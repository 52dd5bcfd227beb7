/*
 * Looks up channel logo URLs in a prebuilt read-only database that ships in the app assets. The
 * constructor opens the copy in the cache directory. If that open fails, it copies the asset there
 * and opens it again, and a second failure escapes the constructor as SQLiteException. findImg
 * matches a lowercased substring against channel names.
 */
package com.zallalio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class dbLogo {

    public static final String DATABASE_NAME = "Logo.db";
    public static final String TABLE_CHANNELS = "channels";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_URL = "url";

    private SQLiteDatabase db;

    public dbLogo(Context context) {
        // The system may clear the cache directory, which is why the copy-on-failure path exists.
        String dbPath = context.getCacheDir() + "/" + DATABASE_NAME;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // Not in the cache yet: copy it from the assets and retry
            copyDB(context);
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        }
    }

    public static void copyDB(Context context){
        String outFile = context.getCacheDir() + "/" + DATABASE_NAME;
        try (InputStream inputStream = context.getAssets().open(DATABASE_NAME);
             OutputStream outputStream = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // No partial database is left to be opened.
            new File(outFile).delete();
        }
    }

    public String findImg(String name){
        // Doubling single quotes keeps them inside the quoted LIKE literal, e.g. O'Neil becomes
        // O''Neil.
        name = name.replaceAll("'", "''");
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CHANNELS + " WHERE " + COLUMN_NAME +
                " LIKE '%" + name.toLowerCase() + "%'", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            // Only the first row the query returns is used, and its value at position 1 is taken
            // as the logo URL.
            String url = cursor.getString(1);
            cursor.close();
            return url;
        }else{
            cursor.close();
            return null;
        }
    }
}
