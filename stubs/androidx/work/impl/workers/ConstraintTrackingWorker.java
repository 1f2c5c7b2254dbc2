// Stand-in for androidx.work.impl.workers.ConstraintTrackingWorker from WorkManager's work-runtime
// AAR. AndroidX ships WorkManager only as an AAR on Google's Maven, which Maven here can neither
// fetch nor put on a class path, so this file keeps the members the app reads (private in the real
// class, whose inner lambda is app.tasks.TaskRunnable kind 9): the lock, whether the constraints
// are unmet, and the future of the worker's result.
package androidx.work.impl.workers;

import app.futures.ResultFuture;

/**
 * Unlike the real ListenableWorker subclass, this extends nothing and takes no constructor
 * arguments.
 */
public class ConstraintTrackingWorker {
    public final Object lock = new Object();
    public volatile boolean areConstraintsUnmet;
    public final ResultFuture<Object> future = new ResultFuture<>();
}
