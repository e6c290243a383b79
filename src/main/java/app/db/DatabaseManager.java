/*
 * dbHelper is static and must be set before the first openDatabase, or that call throws a
 * NullPointerException. Each openDatabase needs one closeDatabase or release, and extra closes at
 * count 0 do nothing. getWritableDatabase and getReadableDatabase go straight to the helper and
 * leave the count alone.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Shares one database of the current DbHelper; MessageStore installs the helper. openDatabase
 * counts its users and closeDatabase closes the database when the last one is done.
 */
public class DatabaseManager {
    public static DbHelper dbHelper;
    public static DatabaseManager instance;
    private int openCount;
    private SQLiteDatabase database;

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        openCount++;
        // A handle that was closed elsewhere is replaced with a fresh one from the helper.
        if (database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // With a count of 3, two closes leave the database open at 1. The third close shuts it and
        // clears the handle, so the next open fetches a new one.
        if (openCount > 0 && --openCount == 0 && database != null) {
            database.close();
            database = null;
        }
    }

    public SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }

    /** Ends one use begun by openDatabase, as closeDatabase does. */
    public void release() {
        closeDatabase();
    }
}
