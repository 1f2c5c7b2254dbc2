package app.async;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A {@link Future} that runs listeners when it completes.
 */
public interface AsyncResult<V> extends Future<V> {

    /** Runs {@code listener} on {@code executor} once this future is done, at once if it is. */
    void addListener(Runnable listener, Executor executor);
}
