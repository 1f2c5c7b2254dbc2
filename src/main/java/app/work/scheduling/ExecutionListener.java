/*
 * Receives each finished piece of work by its generational id, along with a flag saying whether it
 * must be scheduled again.
 */
package app.work.scheduling;

import app.work.model.WorkGenerationalId;

/**
 * Told when a piece of work has finished running.
 */
public interface ExecutionListener {
    void onExecuted(WorkGenerationalId id, boolean needsReschedule);
}
