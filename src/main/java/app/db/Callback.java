/*
 * Holds the schema hooks with their target version; SQLiteOpenHelper compares version with the
 * stored one and calls onCreate for a new database or onUpgrade when it is older.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates and upgrades the schema of a database opened through an {@link OpenHelper}.
 */
public abstract class Callback {
    public final int version;

    public Callback(int version) {
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
