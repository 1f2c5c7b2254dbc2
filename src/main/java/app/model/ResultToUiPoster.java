/*
 * A one-argument callback that hops to the main thread. invoke only casts its argument and
 * schedules a ConnectionsPageRenderer through runOnUiThread, then returns Unit at once without
 * waiting for the render.
 */
package app.model;

import com.treasure.browser.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Receives a ConnectionListResult and posts the UI update to the main thread, together with the
 * captured snapshot, message and both flags.
 */
public final class ResultToUiPoster extends Lambda implements Function1 {
   /**
    * Each captured value is passed unchanged to the renderer on every invoke; this class never
    * reads them itself.
    */
   public final MainActivity activity;
   public final DeveloperSnapshot snapshot;
   public final String message;
   public final boolean scrollToOwned;
   public final boolean graffitiReady;

   public ResultToUiPoster(MainActivity activity, DeveloperSnapshot snapshot, String message, boolean scrollToOwned, boolean graffitiReady) {
      super(1);
      this.activity = activity;
      this.snapshot = snapshot;
      this.message = message;
      this.scrollToOwned = scrollToOwned;
      this.graffitiReady = graffitiReady;
   }

   @Override
   public final Object invoke(Object value) {
      // An argument of any other type raises ClassCastException here, on the caller's thread.
      ConnectionListResult result = (ConnectionListResult) value;
      MainActivity activity = this.activity;
      // runOnUiThread runs the renderer immediately when already on the UI thread and otherwise
      // posts it to the main thread's queue.
      activity.runOnUiThread(new ConnectionsPageRenderer(activity, result, this.snapshot, this.message, this.scrollToOwned, this.graffitiReady));
      return Unit.INSTANCE;
   }
}
