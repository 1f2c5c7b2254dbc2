/*
 * Runnable that applies a bookmark server result for the activity, with behavior chosen by kind.
 * Kind 0 only merges the server bookmarks on success. Any other kind also reports a failed sync,
 * closes the PDF viewer and session panel, and requests a fresh bookmark list whose callback
 * redraws the bookmarks page.
 */
package app.model;

import com.treasure.browser.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class BookmarkRemoveUiTask implements Runnable {
    public final int kind;
    public final ActionResult result;
    public final MainActivity activity;

    public BookmarkRemoveUiTask(ActionResult bookmarkSyncResult, MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.result = bookmarkSyncResult;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        ActionResult result = this.result;
        switch (this.kind) {
            case 0:
                // Throws at once if result or activity is null, before any merge or UI change
                // happens.
                Intrinsics.checkNotNullParameter(result, "$result");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                if (result.success) {
                    MainActivity.mergeServerBookmarks(activity, result.bookmarks);
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(result, "$result");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                if (result.success) {
                    MainActivity.mergeServerBookmarks(activity, result.bookmarks);
                } else {
                    // The merge is skipped on failure; the user sees only the server's error text
                    // after the fixed prefix.
                    String message = "Bookmark removed locally. Sync failed: " + result.errorMessage;
                    activity.showMessage(message);
                }
                // Both panels are closed whatever the outcome, so the refreshed bookmarks page is
                // what the user sees next.
                activity.hidePdfViewerIfVisible();
                activity.hideSessionPanel();
                // Runs after success and failure alike, so the page is always rebuilt from a new
                // server list; passing true asks the callback to reload the bookmarks page.
                ApiClient.bookmarkRequest(activity, "list", null, null, new BookmarkSyncCallback(activity, true));
                break;
        }
    }
}
