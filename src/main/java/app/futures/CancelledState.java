/*
 * Terminal marker stored in ResultFuture.value; wasInterrupted records the argument given to
 * cancel.
 */
package app.futures;

/**
 * The value of a {@link ResultFuture} that was cancelled.
 */
public final class CancelledState {
    public final boolean wasInterrupted;

    public CancelledState(boolean wasInterrupted) {
        this.wasInterrupted = wasInterrupted;
    }
}
