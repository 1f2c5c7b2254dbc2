/*
 * Settable ListenableFuture whose whole state is the volatile value field: null while pending,
 * then one terminal object. set, setFailure and cancel all go through complete, which under the
 * object's monitor accepts only the first outcome, wakes blocked get callers and takes the pending
 * listeners. Listeners then run outside the lock, each on its own executor; listeners added after
 * completion run at once. setFromFuture chains another future by registering a listener that
 * copies that future's outcome back here.
 */
package app.futures;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * A future completed from outside: with a value, a failure, another future's outcome, or by
 * cancelling. Only the first completion counts.
 */
public final class ResultFuture<V> implements ListenableFuture<V> {
    /**
     * Sentinel for a null result, because a null value field means pending; outcome() maps it back
     * to null.
     */
    private static final Object NULL = new Object();

    /** The failure a future was completed with. */
    private static final class Failure {
        final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    /** null while pending; then the result (NULL for null), a Failure or a {@link CancelledState}. */
    public volatile Object value;
    /**
     * Guarded by this object's monitor and emptied on completion, so each listener runs once.
     */
    private final ArrayList<Runnable> listeners = new ArrayList<>();

    public boolean set(V result) {
        return complete(result == null ? NULL : result);
    }

    public boolean setFailure(Throwable throwable) {
        return complete(new Failure(throwable));
    }

    /**
     * Completes this future with the outcome of {@code future} once that one is done. If this
     * future is already cancelled, {@code future} is cancelled too.
     */
    public boolean setFromFuture(final ListenableFuture<? extends V> future) {
        Object current = value;
        // Already complete: the other future is not linked, but a cancellation is passed on with
        // the same interrupt flag.
        if (current != null) {
            if (current instanceof CancelledState) {
                future.cancel(((CancelledState) current).wasInterrupted);
            }
            return false;
        }
        // Runnable::run runs the listener on the thread that completes the source. Until then this
        // future stays pending, so another set may still win and the copied outcome is then
        // dropped by complete.
        future.addListener(new Runnable() {
            @Override
            public void run() {
                // future.get() does not block here, since the listener fires only once the source
                // is done.
                try {
                    set(future.get());
                } catch (CancellationException e) {
                    // Source cancellation becomes plain cancellation here, without the interrupt
                    // flag.
                    cancel(false);
                } catch (ExecutionException e) {
                    // Stores the original cause, not the ExecutionException wrapper, so outcome()
                    // wraps it only once.
                    setFailure(e.getCause());
                } catch (Throwable t) {
                    setFailure(t);
                }
            }
        }, Runnable::run);
        return true;
    }

    private boolean complete(Object outcome) {
        ArrayList<Runnable> toRun;
        synchronized (this) {
            // First completion wins; later calls return false and change nothing.
            if (value != null) {
                return false;
            }
            value = outcome;
            // Wakes threads waiting in either get method.
            notifyAll();
            // Copying and clearing inside the lock, then running outside it, keeps listener code
            // from running while the monitor is held and stops addListener from running the same
            // listeners too.
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : toRun) {
            listener.run();
        }
        return true;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        // Wrapping binds the executor now, so complete can run the stored Runnable without knowing
        // which executor it needs.
        Runnable onExecutor = () -> executor.execute(listener);
        synchronized (this) {
            // The check and the add share the lock with complete, so a listener is either stored
            // before completion or run directly below, never lost.
            if (value == null) {
                listeners.add(onExecutor);
                return;
            }
        }
        // Already done: the executor is handed the listener on the caller's thread.
        onExecutor.run();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Cancellation is just another completion and returns false if already done; nothing is
        // interrupted, the flag is only recorded.
        return complete(new CancelledState(mayInterruptIfRunning));
    }

    @Override
    public boolean isCancelled() {
        return value instanceof CancelledState;
    }

    @Override
    public boolean isDone() {
        return value != null;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        synchronized (this) {
            // The loop guards against spurious wake-ups.
            while (value == null) {
                wait();
            }
        }
        return outcome();
    }

    @Override
    public V get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // An absolute deadline keeps repeated waits from extending the total; e.g. 2 s given and
        // 1.5 s already spent leaves 0.5 s for the next wait.
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (this) {
            while (value == null) {
                long left = deadline - System.nanoTime();
                // A timeout of zero or less throws at once while still pending.
                if (left <= 0) {
                    throw new TimeoutException();
                }
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
        }
        return outcome();
    }

    @SuppressWarnings("unchecked")
    private V outcome() throws ExecutionException {
        Object current = value;
        if (current instanceof CancelledState) {
            // Maps the three terminal kinds onto the Future contract: cancellation, the failure
            // wrapped in ExecutionException, or the value.
            throw new CancellationException("Task was cancelled.");
        }
        if (current instanceof Failure) {
            throw new ExecutionException(((Failure) current).exception);
        }
        return current == NULL ? null : (V) current;
    }
}
