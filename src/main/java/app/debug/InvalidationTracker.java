/*
 * Holds observers keyed in insertion order; every call to observers.iterator() snapshots the map
 * through EntryIterator, so a walk survives observers being added or removed while it runs.
 */
package app.debug;

import java.util.LinkedHashMap;
import java.util.Map;

import app.collections.EntryIterator;

/**
 * Keeps the observers of a database's tables. {@link #observers} walks them in the order they
 * were added; changes to {@link #observerMap} are made while holding {@link #observers}.
 */
public final class InvalidationTracker {
    public final Map<ObserverKey, ObserverWrapper> observerMap = new LinkedHashMap<>();
    public final Iterable<Map.Entry<ObserverKey, ObserverWrapper>> observers =
            () -> new EntryIterator<>(observerMap);
}
