/*
 * Robolectric tests for the app's background layer. Each test builds one piece, drives it with
 * recording fakes, and checks the strings those fakes collected. The two scheduling tests each
 * share one in-memory SQLiteDatabase between a RecordingDao and a WorkDatabase wrapper, so every
 * mark records whether a transaction was open at that moment. Work posted to the main looper stays
 * queued until the test idles the looper through its shadow.
 */
package com.treasure.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.impl.WorkDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.debug.InvalidationTracker;
import app.debug.ObserverKey;
import app.debug.ObserverWrapper;
import app.debug.TableObserver;
import app.model.UpdateInfo;
import app.tasks.SerialExecutor;
import app.tasks.SimpleExecutor;
import app.tasks.TaskRunnable;
import app.threading.AppExecutors;
import app.work.core.WorkerConfiguration;
import app.work.model.WorkGenerationalId;
import app.work.model.WorkSpec;
import app.work.model.WorkSpecDao;
import app.work.scheduling.ExecutionSchedulerNotifier;
import app.work.scheduling.Scheduler;
import app.work.scheduling.Schedulers;

/** Background-work layer: serial executor, main-thread executor, work scheduling, update prompt. */
@RunWith(RobolectricTestRunner.class)
public class WorkLayerTest {

    @Test
    public void serialExecutorRunsOneAtATimeInOrderEvenAfterAThrow() throws Exception {
        // Three threads give the executor room to overlap tasks if it did not serialise them, and
        // any overlap would push maxRunning above 1.
        ExecutorService pool = Executors.newFixedThreadPool(3);
        AppExecutors executors = new AppExecutors(pool);
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger running = new AtomicInteger();
        AtomicInteger maxRunning = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(1);
        for (int i = 1; i <= 4; i++) {
            final int n = i;
            executors.execute(() -> {
                // The running count is taken on entry and kept as a high-water mark, so a single
                // moment of overlap is caught even though each task decrements on exit.
                maxRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
                try {
                    Thread.sleep(20);
                    order.add(n);
                    // Task 2 records itself and then throws, so tasks 3 and 4 still running shows
                    // that one failure neither stalls nor skips the queue.
                    if (n == 2) {
                        throw new IllegalStateException("task 2 fails");
                    }
                    // Only the last task releases the latch, so a successful await means task 4
                    // ran, and the order assertion then confirms that 1 to 3 ran before it.
                    if (n == 4) {
                        done.countDown();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    running.decrementAndGet();
                }
            });
        }
        // The five-second bound makes a stalled queue fail the test instead of hanging it.
        assertTrue("queue stalled", done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(1, 2, 3, 4), order);
        assertEquals(1, maxRunning.get());
        pool.shutdown();
    }

    @Test
    public void mainThreadExecutorPostsToTheMainLooper() {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        AppExecutors executors = new AppExecutors(pool);
        List<Looper> ranOn = new ArrayList<>();
        executors.mainExecutor.execute(() -> ranOn.add(Looper.myLooper()));
        // Robolectric's main looper is paused, so a posted runnable waits in the queue; an
        // executor that ran the task inline would already have filled the list.
        assertTrue("ran inline instead of being posted", ranOn.isEmpty());
        // Idling runs the queued main-looper tasks, and Looper.myLooper inside the task must then
        // report the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(Looper.getMainLooper()), ranOn);
        pool.shutdown();
    }

    @Test
    public void tableChangesReachLocalObserversOfThoseTablesOnly() {
        InvalidationTracker tracker = new InvalidationTracker();
        List<String> told = new ArrayList<>();
        // One local and one remote observer both watch the WorkSpec and Tag tables, so a single
        // invalidation shows which of them gets told.
        for (boolean remote : new boolean[]{false, true}) {
            ObserverKey key = new ObserverKey(remote) {
                @Override
                public void onInvalidated(Set<String> tables) {
                    told.add((remote ? "remote " : "local ") + tables);
                }
            };
            tracker.observerMap.put(key, new ObserverWrapper(key, new String[]{"WorkSpec", "Tag"}));
        }
        // The changed tables are "workspec", in a different case, and "Other", which nobody
        // watches. The assertion expects only the local observer to be told, with the table in its
        // own spelling, WorkSpec.
        new TaskRunnable(new TableObserver(tracker), 3, new String[]{"workspec", "Other"}).run();
        assertEquals(Collections.singletonList("local [WorkSpec]"), told);
    }

    /** A DAO that hands out fixed lists and records each mark with whether a transaction was open. */
    private static final class RecordingDao implements WorkSpecDao {
        /**
         * The DAO checks this database's inTransaction at each mark, so it must be the same
         * database the WorkDatabase wrapper opens transactions on.
         */
        final SQLiteDatabase db;
        final List<String> marks = new ArrayList<>();
        /**
         * Counts every query, so a scheduling call that returns early can be shown to read
         * nothing.
         */
        int reads;

        RecordingDao(SQLiteDatabase db) {
            this.db = db;
        }

        @Override
        public ArrayList<WorkSpec> getScheduledWork() {
            reads++;
            return new ArrayList<>(Collections.singletonList(new WorkSpec("running")));
        }

        @Override
        public ArrayList<WorkSpec> getEligibleWork(int schedulerLimit) {
            reads++;
            // The requested limit is built into the id, so seeing "limit5" proves the configured
            // limit of 5 reached this query.
            return new ArrayList<>(Collections.singletonList(new WorkSpec("limit" + schedulerLimit)));
        }

        @Override
        public ArrayList<WorkSpec> getAllEligibleWorkSpecs() {
            reads++;
            // This list repeats limit5 and adds extra, which lets the test tell which query fed an
            // unlimited scheduler.
            return new ArrayList<>(Arrays.asList(new WorkSpec("limit5"), new WorkSpec("extra")));
        }

        @Override
        public void setLastScheduledTime(long startTime, String id) {
            // Each mark reads like "running@1234 in transaction", giving the id, the time passed
            // in and the transaction state together.
            marks.add(id + "@" + startTime + (db.inTransaction() ? " in transaction" : " OUTSIDE"));
        }
    }

    private static final class RecordingScheduler implements Scheduler {
        /**
         * Returned from hasLimitedSchedulingSlots, this flag decides which of the DAO's lists the
         * scheduler receives in the test below.
         */
        final boolean limited;
        final List<String> events = new ArrayList<>();

        RecordingScheduler(boolean limited) {
            this.limited = limited;
        }

        @Override
        public void schedule(WorkSpec... workSpecs) {
            StringBuilder ids = new StringBuilder("schedule");
            for (WorkSpec spec : workSpecs) {
                ids.append(' ').append(spec.id);
            }
            events.add(ids.toString());
        }

        @Override
        public void cancel(String workSpecId) {
            events.add("cancel " + workSpecId);
        }

        @Override
        public boolean hasLimitedSchedulingSlots() {
            return limited;
        }
    }

    /**
     * Routes the stub's transaction calls to db and its workSpecDao to the recording DAO, tying
     * both to one database.
     */
    private static WorkDatabase workDatabase(SQLiteDatabase db, RecordingDao dao) {
        return new WorkDatabase(db) {
            @Override
            public WorkSpecDao workSpecDao() {
                return dao;
            }
        };
    }

    @Test
    public void scheduleWorkMarksInsideOneTransactionAndHandsWorkToSchedulers() {
        // A null path gives an in-memory database, so nothing is left on disk.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        RecordingDao dao = new RecordingDao(db);
        // The clock always returns 1234 and the limit is 5, which is why the marks read "@1234"
        // and the eligible id reads "limit5".
        WorkerConfiguration configuration = new WorkerConfiguration(() -> 1234L, 5);
        RecordingScheduler limited = new RecordingScheduler(true);
        RecordingScheduler unlimited = new RecordingScheduler(false);

        Schedulers.scheduleWork(configuration, workDatabase(db, dao), Arrays.asList(limited, unlimited));

        // Both the already-scheduled "running" and the eligible "limit5" are marked at time 1234
        // while the transaction is open, while "extra" from the all-eligible list is never marked.
        assertEquals(Arrays.asList("running@1234 in transaction", "limit5@1234 in transaction"), dao.marks);
        assertFalse(db.inTransaction());
        // The limited scheduler gets the eligible work followed by the already-scheduled work in
        // one call, while the unlimited one gets the all-eligible list.
        assertEquals(Collections.singletonList("schedule limit5 running"), limited.events);
        assertEquals(Collections.singletonList("schedule limit5 extra"), unlimited.events);

        // With no scheduler nothing is read or marked.
        RecordingDao untouched = new RecordingDao(db);
        // A null scheduler list and an empty one must both return before any query, which the zero
        // read count confirms.
        Schedulers.scheduleWork(configuration, workDatabase(db, untouched), null);
        Schedulers.scheduleWork(configuration, workDatabase(db, untouched), new ArrayList<>());
        assertEquals(0, untouched.reads);
        assertTrue(untouched.marks.isEmpty());
        db.close();
    }

    @Test
    public void finishedWorkIsCancelledThenRescheduledOnTheSerialExecutor() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        RecordingDao dao = new RecordingDao(db);
        RecordingScheduler scheduler = new RecordingScheduler(false);
        ExecutionSchedulerNotifier notifier = new ExecutionSchedulerNotifier(
                new SerialExecutor(new SimpleExecutor(1)), Collections.singletonList(scheduler),
                new WorkerConfiguration(() -> 7L, 5), workDatabase(db, dao));

        // The events are checked right after onExecuted returns with no wait, so the test relies
        // on the cancel and the reschedule having finished by then.
        notifier.onExecuted(new WorkGenerationalId("done", 0), false);

        // The finished id is cancelled before anything is rescheduled, and with an unlimited
        // scheduler the reschedule uses the all-eligible list.
        assertEquals(Arrays.asList("cancel done", "schedule limit5 extra"), scheduler.events);
        db.close();
    }

    /**
     * Walks the view tree depth-first and collects the text of every TextView, including the text
     * of buttons, which are TextView subclasses.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    @Test
    public void updatePromptShowsItsFourButtons() {
        // setup takes the activity through create, start and resume, so it can show a dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UpdateInfo update = new UpdateInfo("9.9", "Update available", "A new version is out.",
                "https://www.shapes-backend.example/wayfarer-installer-9.9.apk", "wayfarer-installer-9.9.apk");

        new TaskRunnable(activity, 10, update).run();
        // The prompt is shown through the main looper, so the dialog only exists once the looper
        // has been idled.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The activity must keep the dialog it is showing in activeDialog.
        assertSame(dialog, activity.activeDialog);
        assertTrue(dialog.isShowing());
        List<String> texts = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        // containsAll ignores order and any extra texts, and the collected list is the failure
        // message, so a failure shows what was actually rendered.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Update available",
                "Download Update", "Show the Steps", "Remind Me Later", "Skip This Version")));
    }
}
