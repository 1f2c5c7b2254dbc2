/*
 * Result callback whose mode picks the result type and the retry path. Mode 0 takes a
 * ConnectionListResult and retries when ok is false, storing the retry on the activity and posting
 * it on mainHandler; any other mode takes a MessageInbox and retries when it is null or its
 * debugStatus is not "ok", posting on actionHandler.
 */
package app.model;

import com.treasure.browser.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Schedules another check 2.5 s later when a result is not successful, while fewer than 6 attempts were made.
public final class PendingCheckRetry extends Lambda implements Function1 {
    public final int mode;
    /**
     * Passed unchanged to the DelayedRunnable; this class never increments it, so the runnable
     * decides how the count advances toward 6.
     */
    public final int attempt;
    public final MainActivity mainActivity;

    public PendingCheckRetry(int attempt, int mode, MainActivity mainActivity) {
        super(1);
        this.mode = mode;
        this.attempt = attempt;
        this.mainActivity = mainActivity;
    }

    @Override
    public Object invoke(Object result) {
        Unit done = Unit.INSTANCE;
        switch (this.mode) {
            case 0: {
                ConnectionListResult connectionListResult = (ConnectionListResult) result;
                // Throws on a null result before ok is read.
                Intrinsics.checkNotNullParameter(connectionListResult, "result");
                if (!connectionListResult.ok && this.attempt < 6) {
                    MainActivity mainActivity = this.mainActivity;
                    DelayedRunnable retryRunnable = new DelayedRunnable(this.attempt, 0, mainActivity);
                    // The runnable is saved on the activity before it is posted, so the activity
                    // holds a reference to the pending retry.
                    mainActivity.connectionsRetryTask = retryRunnable;
                    mainActivity.mainHandler.postDelayed(retryRunnable, 2500L);
                }
                return done;
            }
            default: {
                MessageInbox inbox = (MessageInbox) result;
                // Intrinsics.areEqual does not throw on a null debugStatus, which is simply
                // treated as not "ok".
                if ((inbox == null || !Intrinsics.areEqual(inbox.debugStatus, "ok")) && this.attempt < 6) {
                    MainActivity mainActivity = this.mainActivity;
                    DelayedRunnable retryRunnable = new DelayedRunnable(this.attempt, 1, mainActivity);
                    mainActivity.inboxRetryTask = retryRunnable;
                    mainActivity.actionHandler.postDelayed(retryRunnable, 2500L);
                }
                return done;
            }
        }
    }
}
