/*
 * Adapts a Callback onto Android's SQLiteOpenHelper. The constructor picks the file location, and
 * an anonymous subclass forwards create and upgrade calls to the callback using the callback's
 * version. getWritableDatabase opens through the delegate; on an SQLiteException it either
 * rethrows, or deletes the file and tries exactly once more.
 */
package app.db.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import app.db.Callback;
import app.db.OpenHelper;

/**
 * An {@link OpenHelper} on the framework's SQLiteOpenHelper. With useNoBackupDirectory the file
 * lies in the no backup directory; with allowDataLossOnRecovery a database that cannot be opened
 * is deleted and created again once.
 */
public final class FrameworkOpenHelper implements OpenHelper {
    public final String name;
    public final boolean allowDataLossOnRecovery;
    public final File file;
    private final SQLiteOpenHelper delegate;

    public FrameworkOpenHelper(Context context, String name, final Callback callback,
            boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.name = name;
        this.allowDataLossOnRecovery = allowDataLossOnRecovery;
        // The name is resolved under the chosen directory; getNoBackupFilesDir keeps the file out
        // of automatic backup, getDatabasePath is the usual databases directory.
        this.file = useNoBackupDirectory
                ? new File(context.getNoBackupFilesDir(), name)
                : context.getDatabasePath(name);
        // Passing the full path rather than the bare name makes SQLiteOpenHelper open the file
        // chosen above; a null cursor factory means default cursors.
        this.delegate = new SQLiteOpenHelper(context, file.getPath(), null, callback.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                callback.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                callback.onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            return delegate.getWritableDatabase();
        } catch (SQLiteException e) {
            // Without permission to lose data the original failure reaches the caller unchanged.
            if (!allowDataLossOnRecovery) {
                throw e;
            }
            // deleteDatabase removes the file and its journal side files, so the retry starts
            // empty and onCreate runs; a failure on the retry is thrown, not retried again.
            SQLiteDatabase.deleteDatabase(file);
            return delegate.getWritableDatabase();
        }
    }
}
