package com.calvonex.photo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the database file `calvonex` that SplashActivity copies out of the assets.
 */
public class DBHelper {
    public static final String DB_NAME = "calvonex";

    public static SQLiteDatabase getSQLiteDatabase(Context context) {
        return SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }
}
