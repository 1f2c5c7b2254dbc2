package app.model;

import com.treasure.browser.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Hands drawing of treasure markers for url to the activity. Both modes do exactly the same thing.
 */
public final class UrlOpener implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String url;
    public final OverlayPlan callback;

    public UrlOpener(MainActivity activity, String url, OverlayPlan callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        OverlayPlan callback = this.callback;
        String url = this.url;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                {
                    int requestCode = MainActivity.REQUEST_CODE;
                    // activity and url must be non-null. callback is not checked here and is
                    // passed on as given.
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    Intrinsics.checkNotNullParameter(url, "$url");
                    activity.drawTreasureMarkers(url, callback);
                    return;
                }
            default:
                {
                    int requestCode = MainActivity.REQUEST_CODE;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    Intrinsics.checkNotNullParameter(url, "$url");
                    activity.drawTreasureMarkers(url, callback);
                    return;
                }
        }
    }
}
