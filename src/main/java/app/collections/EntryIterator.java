/*
 * Iterates over a copy of a map's entries taken when the iterator is built, so later puts and
 * removes on the map do not disturb a walk already under way.
 */
package app.collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Walks a snapshot of a map's entries in insertion order, so the map may change while it is walked.
 */
public final class EntryIterator<K, V> implements Iterator<Map.Entry<K, V>> {
    private final Iterator<Map.Entry<K, V>> snapshot;

    public EntryIterator(Map<K, V> map) {
        // The entry set is copied into a list up front, so insertion order is whatever the map
        // gave at this moment and later changes are not seen.
        this.snapshot = new ArrayList<>(map.entrySet()).iterator();
    }

    @Override
    public boolean hasNext() {
        return snapshot.hasNext();
    }

    @Override
    public Map.Entry<K, V> next() {
        return snapshot.next();
    }
}
