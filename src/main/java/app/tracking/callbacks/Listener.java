/*
 * Single-method callback receiving each new tracked value.
 */
package app.tracking.callbacks;

/**
 * Told each time the state tracked by a {@code ListenerHolder} changes.
 */
public interface Listener<T> {
    void onChanged(T value);
}
