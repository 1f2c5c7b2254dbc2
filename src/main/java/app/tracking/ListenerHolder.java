/*
 * volatile makes the latest value written to currentState visible to every thread reading it.
 */
package app.tracking;

/**
 * Keeps the current value of a tracked state for its listeners.
 */
public class ListenerHolder<T> {
    public volatile T currentState;
}
