/*
 * Passes each scroll change of the watched view to activity.placeTreasures, along with the
 * activity's current pageScale and the new x and y. The old coordinates are ignored, so placement
 * depends only on the current position.
 */
package app.model;

import android.view.View;

import com.treasure.browser.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ScrollChangeListener implements View.OnScrollChangeListener {
    public final MainActivity activity;

    public ScrollChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollChange(View view, int x, int y, int oldX, int oldY) {
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.placeTreasures(activity.pageScale, x, y);
    }
}
