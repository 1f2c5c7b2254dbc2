/*
 * Pairs a worker with a ResultFuture created fresh for each handler; the nested Worker interface
 * is the single method that yields the worker's own result future.
 */
package app.work.runners;

import app.futures.ResultFuture;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Asks a worker for its result and links it to {@link #resultFuture}, unless that future is
 * cancelled first.
 */
public final class ResultHandler {

    /** The worker asked for its result. */
    public interface Worker {
        ListenableFuture<?> requestResult();
    }

    public final ResultFuture<Object> resultFuture = new ResultFuture<>();
    public final Worker worker;

    public ResultHandler(Worker worker) {
        this.worker = worker;
    }
}
