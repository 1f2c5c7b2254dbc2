/*
 * Turns a database configuration into a framework open helper that uses the no-backup directory.
 * create checks the name, builds a fresh configuration from this factory's context with both flags
 * true, and hands that configuration's fields to FrameworkOpenHelper.
 */
package app.work.scheduling;

import android.content.Context;

import androidx.annotation.NonNull;

import app.db.Callback;
import app.db.DatabaseConfiguration;
import app.db.OpenHelper;
import app.db.OpenHelperFactory;
import app.db.framework.FrameworkOpenHelper;

/**
 * Creates open helpers whose databases live in the no backup directory.
 */
public final class DatabaseOpenHelperFactory implements OpenHelperFactory {

    @NonNull
    public final Context context;

    public DatabaseOpenHelperFactory(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public final OpenHelper create(@NonNull DatabaseConfiguration configuration) {
        String name = configuration.name;
        Callback callback = configuration.callback;
        // Null and empty names both fail, so a configuration with name "" throws before any helper
        // is made.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException(
                    "Must set a non-null database name to a configuration that uses the no backup directory.");
        }
        // Only the name and callback carry over; the context is this factory's, whatever the
        // incoming configuration holds.
        DatabaseConfiguration noBackupConfiguration = new DatabaseConfiguration(context,
                name,
                callback,
                true,
                true);
        return new FrameworkOpenHelper(noBackupConfiguration.context,
                noBackupConfiguration.name,
                noBackupConfiguration.callback,
                noBackupConfiguration.useNoBackupDirectory,
                noBackupConfiguration.allowDataLossOnRecovery);
    }
}
