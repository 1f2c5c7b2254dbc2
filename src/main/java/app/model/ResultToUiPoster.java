package app.model;

import com.treasure.browser.MainActivity;

/**
 * Receives a ConnectionListResult and posts the UI update to the main thread, together with the
 * captured target, payload and both flags.
 */
public final class ResultToUiPoster extends m3.h_2 implements l3.l_2 {
   public final MainActivity activity;
   public final DeveloperSnapshot target;
   public final String payload;
   public final boolean flagOne;
   public final boolean flagTwo;

   public ResultToUiPoster(MainActivity activity, DeveloperSnapshot target, String payload, boolean flagOne, boolean flagTwo) {
      super(1);
      this.activity = activity;
      this.target = target;
      this.payload = payload;
      this.flagOne = flagOne;
      this.flagTwo = flagTwo;
   }

   @Override
   public final Object h(Object value) {
      // The argument must be a ConnectionListResult; any other type fails this cast.
      ConnectionListResult result = (ConnectionListResult) value;
      MainActivity activity = this.activity;
      DeveloperSnapshot target = this.target;
      String payload = this.payload;
      boolean flagOne = this.flagOne;
      boolean flagTwo = this.flagTwo;
      activity.runOnUiThread(new UiUpdateRunnable(activity, result, target, payload, flagOne, flagTwo));
      return a3.h_2.a;
   }
}
