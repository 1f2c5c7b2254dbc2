/*
 * Kotlin one-argument function used as the completion callback for a bookmark request. It casts
 * its argument to an ActionResult, posts a BookmarkSyncUiTask through runOnUiThread so the merge
 * and WebView work run on the main thread, and returns Unit.
 */
package app.model;

import com.treasure.browser.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BookmarkSyncCallback extends Lambda implements Function1 {
    public final MainActivity activity;
    /**
     * Always false, because the constructor has no parameter for it, so failed syncs reaching the
     * UI task through this callback show no message.
     */
    public final boolean showErrorToast;
    public final boolean reloadBookmarkPage;

    public BookmarkSyncCallback(MainActivity mainActivity, boolean reloadBookmarkPage) {
        // Declares arity 1 to the Lambda base, matching the single invoke argument.
        super(1);
        this.activity = mainActivity;
        this.showErrorToast = false;
        this.reloadBookmarkPage = reloadBookmarkPage;
    }

    @Override
    public final Object invoke(Object obj) {
        ActionResult result = (ActionResult) obj;
        // A null result throws here, on the calling thread, before anything is posted.
        Intrinsics.checkNotNullParameter(result, "result");
        MainActivity activity = this.activity;
        activity.runOnUiThread(new BookmarkSyncUiTask(result, activity, this.showErrorToast, this.reloadBookmarkPage));
        return Unit.INSTANCE;
    }
}
