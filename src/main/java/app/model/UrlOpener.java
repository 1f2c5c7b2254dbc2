/*
 * Runnable that holds a MainActivity, a URL and an OverlayPlan. run passes the URL and plan to the
 * activity's drawTreasureMarkers.
 */
package app.model;

import com.treasure.browser.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class UrlOpener implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String url;
    public final OverlayPlan plan;

    public UrlOpener(MainActivity activity, String url, OverlayPlan plan, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.url = url;
        this.plan = plan;
    }

    @Override
    public final void run() {
        OverlayPlan plan = this.plan;
        String url = this.url;
        MainActivity activity = this.activity;
        // Both mode values lead to the same checks and the same drawTreasureMarkers call, so mode
        // does not change what run does.
        switch (this.mode) {
            case 0:
                {
                    // activity and url must be non-null. plan is not checked here and is
                    // passed on as given.
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    Intrinsics.checkNotNullParameter(url, "$url");
                    activity.drawTreasureMarkers(url, plan);
                    return;
                }
            default:
                {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    Intrinsics.checkNotNullParameter(url, "$url");
                    activity.drawTreasureMarkers(url, plan);
                    return;
                }
        }
    }
}
