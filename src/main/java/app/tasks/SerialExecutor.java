/*
 * Queues submitted tasks in a FIFO deque and hands at most one at a time to the wrapped executor,
 * so tasks run in submission order even on a multi-threaded executor. Each task is wrapped in a
 * TaskRunnable that runs it and then calls scheduleNext in a finally block, which polls the next
 * task. While active is non-null, execute only enqueues.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

// Runs submitted tasks one after another on the wrapped executor.
public final class SerialExecutor implements Executor {
    public final int mode;
    public final Executor executor;
    public final Object lock;
    public final ArrayDeque tasks;
    /**
     * Null means the chain is idle. scheduleNext sets it to null when the deque is empty, so the
     * next execute starts a new chain.
     */
    public Runnable active;

    public final void scheduleNext() {
        switch (this.mode) {
            case 0:
                synchronized (this.lock) {
                    Runnable next = (Runnable) this.tasks.poll();
                    this.active = next;
                    if (next != null) {
                        this.executor.execute(next);
                    }
                }
                return;
            default:
                synchronized (this.lock) {
                    Runnable next = (Runnable) this.tasks.poll();
                    this.active = next;
                    if (next != null) {
                        this.executor.execute(next);
                    }
                }
                return;
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                synchronized (this.lock) {
                    this.tasks.add(new TaskRunnable(this, 0, runnable));
                    // Java locks are reentrant, so calling scheduleNext while this block already
                    // holds the lock does not deadlock.
                    if (this.active == null) {
                        scheduleNext();
                    }
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(runnable, "command");
                synchronized (this.lock) {
                    this.tasks.offer(new TaskRunnable(this, runnable));
                    if (this.active == null) {
                        scheduleNext();
                    }
                }
                return;
        }
    }

    public SerialExecutor(Executor executor) {
        this.mode = 0;
        this.executor = executor;
        this.lock = new Object();
        this.tasks = new ArrayDeque();
    }
}
