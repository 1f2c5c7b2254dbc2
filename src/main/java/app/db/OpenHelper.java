/*
 * Interface for anything that opens a database when asked and returns a writable handle.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Opens one database, creating or upgrading it through its {@link Callback}.
 */
public interface OpenHelper {
    SQLiteDatabase getWritableDatabase();
}
