/*
 * Holds the InvalidationTracker that remote change notifications are passed to; the tracker is
 * fixed at construction.
 */
package app.debug;

/**
 * Receives table changes made in another process and passes them to {@link #tracker}.
 */
public final class TableObserver {
    public final InvalidationTracker tracker;

    public TableObserver(InvalidationTracker tracker) {
        this.tracker = tracker;
    }
}
