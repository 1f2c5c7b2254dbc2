package app.model;

import callback.ResultCallback;
import com.treasure.browser.MainActivity;
import outcome.Done;
import task.SuspendTask;
import util.Checks;

// Schedules another check 2.5 s later when a result is not successful, while fewer than 6 attempts were made.
public final class PendingCheckRetry extends SuspendTask implements ResultCallback {
    public final int mode;
    public final int attempt;
    public final MainActivity mainActivity;

    /**
     * Arguments come in the order attempt, mode, activity. Mode 0 expects a ConnectionListResult
     * and mode 1 a MessageInbox.
     */
    public PendingCheckRetry(int attempt, int mode, MainActivity mainActivity) {
        super(1);
        this.mode = mode;
        this.attempt = attempt;
        this.mainActivity = mainActivity;
    }

    @Override
    public Object onResult(Object obj) {
        Done done = Done.INSTANCE;
        switch (this.mode) {
            case 0: {
                ConnectionListResult connectionListResult = (ConnectionListResult) obj;
                // Mode 0 rejects a null result outright, while mode 1 counts null as a failed
                // check.
                Checks.requireNotNull(connectionListResult, "result");
                if (!connectionListResult.ok && this.attempt < 6) {
                    MainActivity mainActivity = this.mainActivity;
                    RetryRunnable retryRunnable = new RetryRunnable(this.attempt, 0, mainActivity);
                    // The field holds the latest scheduled runnable. The attempt count is passed
                    // on unchanged, and retries stop once it reaches 6.
                    mainActivity.pendingRunnable = retryRunnable;
                    mainActivity.mainHandler2.postDelayed(retryRunnable, 2500L);
                }
                return done;
            }
            default: {
                MessageInbox response = (MessageInbox) obj;
                if ((response == null || !Checks.equal(response.status, "ok")) && this.attempt < 6) {
                    MainActivity mainActivity = this.mainActivity;
                    RetryRunnable retryRunnable = new RetryRunnable(this.attempt, 1, mainActivity);
                    mainActivity.pendingStatusRunnable = retryRunnable;
                    mainActivity.statusHandler.postDelayed(retryRunnable, 2500L);
                }
                return done;
            }
        }
    }
}
