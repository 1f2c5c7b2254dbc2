package app.model;

import android.app.Activity;

import com.treasure.browser.MainActivity;

import app.work.scheduling.TaskRunnable;

/**
 * One callback class serving several uses. kind selects the branch, and first, second and third
 * are cast according to it.
 */
public final class ContinuationRunner extends m3.h_2 implements l3.l_2 {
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
    * For kind 1 nothing happens when first is v3.f_2.l. Any kind other than 1 passes all three
    * captured values on together.
    */
   public final void handleThrowable(Throwable throwable) {
      int kind = this.kind;
      Object second = this.second;
      Object third = this.third;
      Object first = this.first;
      switch (kind) {
      case 1:
         if (first != v3.f_2.l) {
            l3.l_2 handler = ((v3.d_2) second).d;
            androidx.activity.h_2.z(third);
            throw null;
         }
         return;
      default:
         t3.v_2.b((l3.l_2) first, second, (f3.j_2) third);
         return;
      }
   }

   @Override
   public final Object h(Object value) {
      a3.h_2 unit = a3.h_2.a;
      switch (this.kind) {
      // Kind 0 expects a ProbeEvent and moves the follow-up onto the UI thread with the captured
      // activity, holder and action.
      case 0: {
         ProbeEvent event = (ProbeEvent) value;
         Activity activity = (MainActivity) this.first;
         ShapeHolder holder = (ShapeHolder) this.second;
         l3.a_2 action = (l3.a_2) this.third;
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
