// Stand-in for androidx.work.impl.WorkDatabase from WorkManager's work-runtime AAR. AndroidX ships
// WorkManager (and Room, which it is built on) only as AARs on Google's Maven, which Maven here can
// neither fetch nor put on a class path, so this file keeps the members the app calls: the WorkSpec
// DAO and the transaction calls, run on a framework SQLiteDatabase handed in by the caller.
package androidx.work.impl;

import android.database.sqlite.SQLiteDatabase;

import app.work.model.WorkSpecDao;

public abstract class WorkDatabase {
    public final SQLiteDatabase database;

    protected WorkDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public abstract WorkSpecDao workSpecDao();

    /**
     * Delegates straight to SQLiteDatabase, whereas Room's RoomDatabase.beginTransaction also
     * rejects the main thread unless that is allowed.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }
}
