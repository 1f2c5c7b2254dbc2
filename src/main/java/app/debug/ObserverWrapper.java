/*
 * Pairs an observer with its table names and narrows a batch of changed tables down to those names
 * before notifying it.
 */
package app.debug;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds an {@link ObserverKey} with the tables it observes.
 */
public final class ObserverWrapper {
    public final ObserverKey observer;
    public final String[] tableNames;

    public ObserverWrapper(ObserverKey observer, String[] tableNames) {
        this.observer = observer;
        this.tableNames = tableNames;
    }

    /** Tells the observer which of its tables are among {@code tables}, letter case ignored. */
    public void notifyByTableNames(String[] tables) {
        // LinkedHashSet drops duplicates and keeps first-match order; e.g. own names {"Users"} and
        // changed {"users", "USERS"} yield {"Users"} once.
        Set<String> invalidated = new LinkedHashSet<>();
        for (String table : tables) {
            for (String ownTable : tableNames) {
                if (ownTable.equalsIgnoreCase(table)) {
                    // The observer's own spelling is reported, not the incoming one.
                    invalidated.add(ownTable);
                }
            }
        }
        // No callback at all when nothing matched.
        if (!invalidated.isEmpty()) {
            observer.onInvalidated(invalidated);
        }
    }
}
