package app.model;

import com.treasure.browser.MainActivity;

/**
 * attempt holds the previous attempt count. Kind 0 retries the session check, and any other kind
 * retries the inbox fetch.
 */
public final class DelayedRunnable implements Runnable {
   public final int attempt;
   public final int kind;
   public final MainActivity activity;

   public DelayedRunnable(int attempt, int kind, MainActivity activity) {
      this.kind = kind;
      this.activity = activity;
      this.attempt = attempt;
   }

   // Clears the queued callback, then starts the next attempt with the count raised by one.
   @Override
   public final void run() {
      MainActivity activity = this.activity;
      int attempt = this.attempt;
      switch(this.kind) {
      case 0: {
         int retry = attempt + 1;
         Runnable pending = activity.connectionsRetryTask;
         if (pending != null) {
            // Removing the queued callback first stops a still-pending copy from running beside
            // this attempt.
            activity.mainHandler.removeCallbacks(pending);
         }

         activity.connectionsRetryTask = null;
         // retry > 0 is true for any non-negative attempt below Integer.MAX_VALUE.
         activity.ensureSession(retry > 0, false, new PendingCheckRetry(retry, 0, activity));
         break;
      }
      default: {
         int retry = attempt + 1;
         Runnable pending = activity.inboxRetryTask;
         if (pending != null) {
            activity.actionHandler.removeCallbacks(pending);
         }

         activity.inboxRetryTask = null;
         boolean retrying = retry > 0;
         activity.loadInbox(new PendingCheckRetry(retry, 1, activity), retrying);
      }
      }
   }
}
