/*
 * Pairs a document Uri with a modification time, and timestamp() returns that same value so
 * callers can order entries by it.
 */
package storage;

import android.net.Uri;

/**
 * One backup file found in the restore folder: its document Uri and last-modified time in ms.
 */
public final class TimedEntry {
    public final Uri uri;
    public final long lastModified;

    public TimedEntry(Uri uri, long lastModified) {
        this.uri = uri;
        this.lastModified = lastModified;
    }

    public final long timestamp() {
        return this.lastModified;
    }
}
