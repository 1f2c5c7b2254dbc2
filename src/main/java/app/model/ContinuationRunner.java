package app.model;

import android.app.Activity;

import com.treasure.browser.MainActivity;

import app.work.scheduling.TaskRunnable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * One callback class serving several uses. kind selects the branch, and first, second and third
 * are cast according to it.
 */
public final class ContinuationRunner extends Lambda implements Function1 {
   public final int kind;
   public final Object first;
   public final Object second;
   public final Object third;

   public ContinuationRunner(Object first, Object second, Object third, int kind) {
      super(1);
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   /**
    * Kinds other than 0 are kotlinx.coroutines cancellation lambdas merged into this class; nothing
    * in the app builds them and kotlinx.coroutines is not on the class path. Kind 1 (a channel's
    * receive cancel, whose channel internals are not reachable) does nothing; any other kind hands
    * the undelivered element (second) to its handler (first).
    */
   public final void handleThrowable(Throwable throwable) {
      switch (this.kind) {
      case 1:
         return;
      default:
         ((Function1) this.first).invoke(this.second);
         return;
      }
   }

   @Override
   public final Object invoke(Object value) {
      Unit unit = Unit.INSTANCE;
      switch (this.kind) {
      // Kind 0 expects a PageCheckResult and moves the follow-up onto the UI thread with the captured
      // activity, holder and action.
      case 0: {
         PageCheckResult event = (PageCheckResult) value;
         Activity activity = (MainActivity) this.first;
         InspectablePageState holder = (InspectablePageState) this.second;
         Function0 action = (Function0) this.third;
         activity.runOnUiThread(new TaskRunnable(holder, event, activity, action, 1));
         return unit;
      }
      // Every other kind treats the argument as a Throwable, so a different type fails the cast.
      case 1:
         handleThrowable((Throwable) value);
         return unit;
      default:
         handleThrowable((Throwable) value);
         return unit;
      }
   }
}
