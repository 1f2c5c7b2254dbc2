/*
 * Source of wall-clock milliseconds, read through WorkerConfiguration for scheduling times.
 */
package app.db.framework;

/**
 * The time source of the work layer, so callers can pass a fixed clock.
 */
public interface Clock {
    long currentTimeMillis();
}
