/*
 * Reacts to a finished work execution by queueing a kind-0 TaskRunnable on the executor. That task
 * cancels the work's id on every scheduler, then reschedules eligible work from the database. The
 * fields only carry what the task needs.
 */
package app.work.scheduling;

import androidx.annotation.NonNull;
import androidx.work.impl.WorkDatabase;

import java.util.List;
import java.util.concurrent.Executor;

import app.work.core.WorkerConfiguration;
import app.work.model.WorkGenerationalId;
import app.tasks.SerialExecutor;

/**
 * A {@link ExecutionListener} responsible for rescheduling jobs on the given executor.
 */
public final class ExecutionSchedulerNotifier implements ExecutionListener {

    public final Executor executor;
    public final List<Scheduler> schedulers;
    public final WorkerConfiguration workerConfiguration;
    public final WorkDatabase workDatabase;

    public ExecutionSchedulerNotifier(
            final @NonNull SerialExecutor executor,
            final @NonNull List<Scheduler> schedulers,
            final @NonNull WorkerConfiguration workerConfiguration,
            final @NonNull WorkDatabase workDatabase) {
        this.executor = executor;
        this.schedulers = schedulers;
        this.workerConfiguration = workerConfiguration;
        this.workDatabase = workDatabase;
    }

    @Override
    public void onExecuted(
            final @NonNull WorkGenerationalId id,
            final boolean needsReschedule) {

        // The task is queued whether or not needsReschedule is set. The argument order must match
        // the casts in TaskRunnable's kind 0 branch.
        executor.execute(new TaskRunnable(schedulers, id, workerConfiguration, workDatabase, 0));
    }
}
