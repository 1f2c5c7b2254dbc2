/*
 * A holder for one result future, created together with the runner; the field is final, so the
 * future is never swapped out.
 */
package app.work.scheduling;

import app.futures.ResultFuture;

/**
 * Runs one piece of work. {@link #resultFuture} completes with its outcome and is cancelled when
 * the work is interrupted.
 */
public final class WorkRunner {
    public final ResultFuture<Object> resultFuture = new ResultFuture<>();
}
