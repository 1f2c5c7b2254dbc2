/*
 * Immutable holder for two settings: the Clock used for time stamps and maxSchedulerLimit, the cap
 * on specs given to slot-limited schedulers.
 */
package app.work.core;

import app.db.framework.Clock;

/**
 * The settings the application gives the work layer: the clock used for scheduling times and the
 * number of specs handed to schedulers with limited slots.
 */
public final class WorkerConfiguration {
    public final Clock clock;
    public final int maxSchedulerLimit;

    public WorkerConfiguration(Clock clock, int maxSchedulerLimit) {
        this.clock = clock;
        this.maxSchedulerLimit = maxSchedulerLimit;
    }
}
