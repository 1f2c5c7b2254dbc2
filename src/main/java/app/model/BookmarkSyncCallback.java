package app.model;

import com.treasure.browser.MainActivity;

/**
 * Callback that hands a sync result to the UI thread.
 */
public final class BookmarkSyncCallback extends m3.h_2 implements l3.l_2 {
    public final MainActivity activity;
    public final boolean showErrorToast;
    public final boolean reloadBookmarkPage;

    public BookmarkSyncCallback(MainActivity mainActivity, boolean reloadBookmarkPage) {
        super(1);
        this.activity = mainActivity;
        // Always false for this constructor, so failures that arrive through this callback never
        // show a message.
        this.showErrorToast = false;
        this.reloadBookmarkPage = reloadBookmarkPage;
    }

    @Override
    public final Object h(Object obj) {
        SyncResult result = (SyncResult) obj;
        j1.a_2.k(result, "result");
        boolean showErrorToast = this.showErrorToast;
        boolean reloadBookmarkPage = this.reloadBookmarkPage;
        MainActivity activity = this.activity;
        // BookmarkSyncUiTask touches views and the WebView, so it is posted to the UI thread.
        activity.runOnUiThread(new BookmarkSyncUiTask(result, activity, showErrorToast, reloadBookmarkPage));
        return a3.h_2.a;
    }
}
