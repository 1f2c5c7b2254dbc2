package app.work.scheduling;

import app.work.model.WorkSpec;

/**
 * A class responsible for scheduling {@link WorkSpec}s on to a background scheduling mechanism.
 */

public interface Scheduler {

    /**
     * Schedules work for execution.
     *
     * @param workSpecs A list of {@link WorkSpec}s to schedule
     */
    void schedule(WorkSpec... workSpecs);

    /**
     * Cancels previously scheduled work identified by {@code workSpecId}.
     *
     * @param workSpecId Identifier for work that should be cancelled
     */
    void cancel(String workSpecId);

    /**
     * @return {@code true} if this scheduler only has a limited number of slots, so that it only
     * receives the work that is eligible for those slots.
     */
    boolean hasLimitedSchedulingSlots();
}
