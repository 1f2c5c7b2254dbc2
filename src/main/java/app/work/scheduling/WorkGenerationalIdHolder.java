/*
 * Holds one WorkGenerationalId, set once in the constructor and exposed through a public final
 * field.
 */
package app.work.scheduling;

import androidx.annotation.NonNull;

import app.work.model.WorkGenerationalId;

/**
 * Wrapper around {@link WorkGenerationalId}.
 */

public final class WorkGenerationalIdHolder {

    public final WorkGenerationalId workGenerationalId;

    public WorkGenerationalIdHolder(@NonNull WorkGenerationalId workGenerationalId) {
        this.workGenerationalId = workGenerationalId;
    }
}
