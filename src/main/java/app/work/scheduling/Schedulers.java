package app.work.scheduling;

import androidx.annotation.Nullable;
import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.List;

import app.db.framework.Clock;
import app.work.core.Logger;
import app.work.core.WorkerConfiguration;
import app.work.model.WorkSpec;
import app.work.model.WorkSpecDao;

/**
 * Static helpers that mark work as scheduled and hand it to the given schedulers.
 */
public abstract class Schedulers {
    public static final String TAG = Logger.create("Schedulers");

    /**
     * Marks eligible work as scheduled and hands it to the given {@link Scheduler}s. Schedulers
     * with limited slots receive the work eligible for those slots, the others receive all
     * eligible work.
     *
     * @param configuration The configuration provided by the application
     * @param workDatabase  The {@link WorkDatabase} instance
     * @param schedulers    A list of schedulers to which work is scheduled
     */
    public static void scheduleWork(
            @Nullable WorkerConfiguration configuration,
            @Nullable WorkDatabase workDatabase,
            @Nullable List<Scheduler> schedulers) {

        // With no scheduler to receive work, nothing is read or marked.
        if (schedulers == null || schedulers.size() == 0) {

            return;
        }

        WorkSpecDao workSpecDao = workDatabase.workSpecDao();
        ArrayList<WorkSpec> eligibleWorkSpecsForLimitedSlots;
        ArrayList<WorkSpec> allEligibleWorkSpecs;
        // Marking and the reads share one transaction. If anything throws,
        // setTransactionSuccessful is skipped and the marks roll back.
        workDatabase.beginTransaction();
        try {
            // Mark scheduled
            ArrayList<WorkSpec> scheduledWork = workSpecDao.getScheduledWork();
            // Work that is already scheduled gets a fresh scheduled time too.
            markScheduled(workSpecDao, configuration.clock, scheduledWork);

            eligibleWorkSpecsForLimitedSlots =
                    workSpecDao.getEligibleWork(configuration.maxSchedulerLimit);
            markScheduled(workSpecDao, configuration.clock, eligibleWorkSpecsForLimitedSlots);

            // Already scheduled work is handed to the limited schedulers again together with
            // the newly eligible work.
            eligibleWorkSpecsForLimitedSlots.addAll(scheduledWork);
            allEligibleWorkSpecs = workSpecDao.getAllEligibleWorkSpecs();

            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }

        // Limited schedulers get the capped list plus already scheduled work. The others get every
        // eligible spec, so one spec can reach both groups.
        if (eligibleWorkSpecsForLimitedSlots.size() > 0) {
            WorkSpec[] eligibleArray = new WorkSpec[eligibleWorkSpecsForLimitedSlots.size()];
            eligibleArray = eligibleWorkSpecsForLimitedSlots.toArray(eligibleArray);

            // Delegate to the underlying schedulers
            for (Scheduler scheduler : schedulers) {
                if (scheduler.hasLimitedSchedulingSlots()) {
                    scheduler.schedule(eligibleArray);
                }
            }
        }

        if (allEligibleWorkSpecs.size() > 0) {
            WorkSpec[] eligibleArray = new WorkSpec[allEligibleWorkSpecs.size()];
            eligibleArray = allEligibleWorkSpecs.toArray(eligibleArray);

            // Delegate to the underlying schedulers
            for (Scheduler scheduler : schedulers) {
                if (!scheduler.hasLimitedSchedulingSlots()) {
                    scheduler.schedule(eligibleArray);
                }
            }
        }
    }

    public static void markScheduled(
            WorkSpecDao workSpecDao,
            Clock clock,
            ArrayList<WorkSpec> workSpecs) {

        // Every spec in one call gets the same timestamp.
        if (workSpecs.size() > 0) {
            long now = clock.currentTimeMillis();

            for (WorkSpec workSpec : workSpecs) {
                workSpecDao.setLastScheduledTime(now, workSpec.id);
            }
        }
    }
}
