package app.model;

import com.treasure.browser.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Receives a ConnectionListResult and posts the UI update to the main thread, together with the
 * captured target, payload and both flags.
 */
public final class ResultToUiPoster extends Lambda implements Function1 {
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
   public final Object invoke(Object value) {
      // The argument must be a ConnectionListResult; any other type fails this cast.
      ConnectionListResult result = (ConnectionListResult) value;
      MainActivity activity = this.activity;
      activity.runOnUiThread(new ConnectionsPageRenderer(activity, result, this.target, this.payload, this.flagOne, this.flagTwo));
      return Unit.INSTANCE;
   }
}
