/*
 * Immutable bundle of the settings an OpenHelperFactory passes on; FrameworkOpenHelper's
 * constructor takes the same five values.
 */
package app.db;

import android.content.Context;

/**
 * What an {@link OpenHelperFactory} needs to build an {@link OpenHelper}.
 */
public final class DatabaseConfiguration {
    public final Context context;
    public final String name;
    public final Callback callback;
    /**
     * Chooses getNoBackupFilesDir over getDatabasePath as the file's directory in
     * FrameworkOpenHelper.
     */
    public final boolean useNoBackupDirectory;
    /**
     * Lets the helper delete and recreate a database that fails to open, losing its data.
     */
    public final boolean allowDataLossOnRecovery;

    public DatabaseConfiguration(Context context, String name, Callback callback,
            boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.context = context;
        this.name = name;
        this.callback = callback;
        this.useNoBackupDirectory = useNoBackupDirectory;
        this.allowDataLossOnRecovery = allowDataLossOnRecovery;
    }
}
