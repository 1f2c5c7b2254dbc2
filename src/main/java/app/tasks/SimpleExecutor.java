package app.tasks;

import java.util.concurrent.Executor;

// Mode 0 starts a new thread for each task; any other mode runs the task on the calling thread.
public final class SimpleExecutor implements Executor {
    public final int mode;

    @Override
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                // There is no thread reuse or limit, so tasks running at the same time each hold
                // their own thread.
                new Thread(runnable).start();
                return;
            default:
                runnable.run();
                return;
        }
    }

    public SimpleExecutor(int mode) {
        this.mode = mode;
    }
}
