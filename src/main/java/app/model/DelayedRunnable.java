package app.model;

import com.treasure.browser.MainActivity;

/**
 * delay holds the previous attempt count. Kind 0 retries the session check, and any other kind
 * retries the result fetch.
 */
public final class DelayedRunnable implements Runnable {
   public final int delay;
   public final int kind;
   public final MainActivity activity;

   public DelayedRunnable(int delay, int kind, MainActivity activity) {
      this.kind = kind;
      this.activity = activity;
      this.delay = delay;
   }

   // Clears the queued callback, then starts the next attempt with the count raised by one.
   @Override
   public final void run() {
      MainActivity activity = this.activity;
      int delay = this.delay;
      switch(this.kind) {
      case 0: {
         int retry = delay + 1;
         Runnable pending = activity.pendingRunnable;
         if (pending != null) {
            // Removing the queued callback first stops a still-pending copy from running beside
            // this attempt.
            activity.mainHandler.removeCallbacks(pending);
         }

         activity.pendingRunnable = null;
         // retry > 0 is true for any non-negative delay below Integer.MAX_VALUE.
         activity.ensureSession(retry > 0, false, new PendingCheckRetry(retry, 0, activity));
         break;
      }
      default: {
         int retry = delay + 1;
         Runnable pending = activity.pendingAction;
         if (pending != null) {
            activity.actionHandler.removeCallbacks(pending);
         }

         activity.pendingAction = null;
         boolean retrying = retry > 0;
         activity.fetchLatestResult(new PendingCheckRetry(retry, 1, activity), retrying);
      }
      }
   }
}
