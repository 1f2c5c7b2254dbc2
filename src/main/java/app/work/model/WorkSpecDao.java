package app.work.model;

import java.util.ArrayList;

/**
 * Reads and marks {@link WorkSpec}s in the work database. The database hands it out through
 * {@code WorkDatabase.workSpecDao()}.
 */
public interface WorkSpecDao {

    /** Work that was already handed to a scheduler and has not finished. */
    ArrayList<WorkSpec> getScheduledWork();

    /** Eligible work not yet scheduled, at most {@code schedulerLimit} specs. */
    ArrayList<WorkSpec> getEligibleWork(int schedulerLimit);

    /** Every eligible spec, for schedulers without a slot limit. */
    ArrayList<WorkSpec> getAllEligibleWorkSpecs();

    /** Records when the spec with {@code id} was last handed to a scheduler. */
    void setLastScheduledTime(long startTime, String id);
}
