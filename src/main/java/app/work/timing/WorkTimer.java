/*
 * Keeps the Launcher it was built with, so a caller can stop the work behind a
 * WorkGenerationalIdHolder token with an integer reason.
 */
package app.work.timing;

import app.work.scheduling.WorkGenerationalIdHolder;

/**
 * Stops work that runs past its time limit through {@link #launcher}.
 */
public final class WorkTimer {

    /** Stops the work a token stands for, with a stop reason. */
    public interface Launcher {
        void stopWork(WorkGenerationalIdHolder token, int reason);
    }

    public final Launcher launcher;

    public WorkTimer(Launcher launcher) {
        this.launcher = launcher;
    }
}
