package app.model;

import com.treasure.browser.MainActivity;

public final class BookmarkRemoveUiTask implements Runnable {
    public final int kind;
    public final SyncResult result;
    public final MainActivity activity;

    public BookmarkRemoveUiTask(SyncResult bookmarkSyncResult, MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.result = bookmarkSyncResult;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // kind 0 exports a successful result and ignores failure without notice. Any other kind
        // also reports failure, closes the overlays and reloads the bookmark page.
        int kind = this.kind;
        MainActivity activity = this.activity;
        SyncResult result = this.result;
        switch (kind) {
            case 0:
                j1.a_2.k(result, "$result");
                j1.a_2.k(activity, "this$0");
                if (result.success) {
                    MainActivity.exportEntries(activity, result.payload);
                }
                break;
            default:
                j1.a_2.k(result, "$result");
                j1.a_2.k(activity, "this$0");
                if (result.success) {
                    MainActivity.exportEntries(activity, result.payload);
                } else {
                    String message = "Bookmark removed locally. Sync failed: " + result.errorMessage;
                    int requestCode = MainActivity.REQUEST_CODE;
                    activity.showMessage(message);
                }
                activity.hidePdfViewerIfVisible();
                activity.hideSessionPanel();
                // Requests a fresh "list" result; the callback is built with reloadBookmarkPage
                // set, so the bookmark page is redrawn from it.
                HuntClient.launchProbeTask(activity, "list", null, null, new BookmarkSyncCallback(activity, true), 28);
                break;
        }
    }
}
