package app.work.runners;

import app.async.AsyncResult;
import app.futures.ResultFuture;

/**
 * Asks a worker for its result and links it to {@link #resultFuture}, unless that future is
 * cancelled first.
 */
public final class ResultHandler {

    /** The worker asked for its result. */
    public interface Worker {
        AsyncResult<?> requestResult();
    }

    public final ResultFuture<Object> resultFuture = new ResultFuture<>();
    public final Worker worker;

    public ResultHandler(Worker worker) {
        this.worker = worker;
    }
}
