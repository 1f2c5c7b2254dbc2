/*
 * Main-thread step that applies a bookmark sync result and can redraw the bookmarks page. On
 * success it merges the server list into the activity; on failure it shows a message only when
 * showErrorToast is set. When reloadBookmarkPage is set, it builds a full HTML page from the
 * activity's current bookmark list and loads it into the activity's WebView under a fixed base
 * URL. Because the merge runs first, the page includes any bookmarks just merged.
 */
package app.model;

import android.webkit.WebView;

import com.treasure.browser.MainActivity;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class BookmarkSyncUiTask implements Runnable {
    public final ActionResult result;
    public final MainActivity activity;
    public final boolean showErrorToast;
    public final boolean reloadBookmarkPage;

    public BookmarkSyncUiTask(ActionResult result, MainActivity activity, boolean showErrorToast, boolean reloadBookmarkPage) {
        this.result = result;
        this.activity = activity;
        this.showErrorToast = showErrorToast;
        this.reloadBookmarkPage = reloadBookmarkPage;
    }

    @Override
    public final void run() {
        ActionResult result = this.result;
        // Null checks run before any state change, so a null result or activity throws without
        // touching the bookmark list.
        Intrinsics.checkNotNullParameter(result, "$result");
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        if (result.success) {
            MainActivity.mergeServerBookmarks(activity, result.bookmarks);
        } else if (showErrorToast) {
            String message = "Bookmarks sync failed: " + result.errorMessage;
            activity.showMessage(message);
        }
        if (reloadBookmarkPage) {
            // Read after the merge, so the page reflects merged bookmarks as well as local ones.
            List bookmarks = activity.getBookmarks();
            // trimIndent removes the template's common leading indentation. The body is an
            // empty-state block when the list is empty; otherwise each bookmark becomes one card
            // made by CardRenderer, joined by newlines. In the joinToString call the limit of -1
            // means no limit, so every bookmark is rendered and the "..." truncation text is never
            // used.
            String html = StringsKt.trimIndent("\n            <!doctype html>\n            <html lang=\"en\">\n            <head>\n              <meta charset=\"utf-8\">\n              <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n              <title>scavnj Bookmarks</title>\n              <style>\n                body {\n                  margin: 0;\n                  font-family: -apple-system, BlinkMacSystemFont, \"Segoe UI\", sans-serif;\n                  background: #eff4f1;\n                  color: #173225;\n                }\n                .shell {\n                  max-width: 780px;\n                  margin: 0 auto;\n                  padding: 28px 18px 42px;\n                }\n                h1 {\n                  margin: 0 0 8px;\n                  font-size: 30px;\n                }\n                .sub {\n                  margin: 0 0 22px;\n                  color: #5f786b;\n                }\n                .card {\n                  background: #fff;\n                  border: 1px solid #dce9e0;\n                  border-radius: 18px;\n                  padding: 16px;\n                  margin-bottom: 12px;\n                  box-shadow: 0 10px 26px rgba(17, 56, 30, 0.05);\n                }\n                .title {\n                  font-size: 17px;\n                  font-weight: 700;\n                  margin-bottom: 6px;\n                }\n                .url {\n                  color: #5f786b;\n                  word-break: break-word;\n                  font-size: 13px;\n                }\n                .actions {\n                  display: flex;\n                  gap: 10px;\n                  margin-top: 14px;\n                }\n                a {\n                  text-decoration: none;\n                  border-radius: 999px;\n                  padding: 10px 14px;\n                  font-weight: 700;\n                  font-size: 14px;\n                }\n                a.open {\n                  background: #18a957;\n                  color: #fff;\n                }\n                a.delete {\n                  background: #edf3ef;\n                  color: #25453a;\n                }\n                .empty {\n                  background: #fff;\n                  border-radius: 18px;\n                  border: 1px solid #dce9e0;\n                  padding: 24px;\n                }\n                .page-nav { display: flex; justify-content: space-between; align-items: center; gap: 12px; margin: 0 0 22px; flex-wrap: wrap; }\n.nav-button { text-decoration: none; border-radius: 999px; padding: 10px 14px; font-weight: 700; font-size: 14px; }\n.nav-button-primary { background: #18a957; color: #fff; }\n.nav-button-share { width: 90%; text-align: center; background: #e2efe5; color: #234637; }\n.nav-button-menu { width: 90%; background: #e4e6e2; color: #4a554d; }\n@media (max-width: 640px) {\n  .page-nav { flex-direction: column; align-items: stretch; }\n  .nav-button { width: 90%; text-align: center; }\n}\n              </style>\n            </head>\n            <body>\n              <div class=\"shell\">\n                <div class=\"page-nav\">\n  <a class=\"nav-button nav-button-share\" href=\"scavnj://share-app\">Like SCAVNJ? Share it!</a>\n  <a class=\"nav-button nav-button-primary\" href=\"scavnj://browser-return\">Back to Browser</a>\n  <a class=\"nav-button nav-button-menu\" href=\"scavnj://menu-open\">Back to Menu</a>\n</div>\n                <h1>Bookmarks</h1>\n                <p class=\"sub\">Synced across paired devices.</p>\n                " + (bookmarks.isEmpty() ? "<div class=\"empty\">\n  <h2>No bookmarks yet</h2>\n  <p>Use the hamburger menu and tap \u201cBookmark this page\u201d while viewing a page.</p>\n</div>" : CollectionsKt.joinToString(bookmarks, "\n", "", "", -1, "...", new CardRenderer(activity, 9))) + "\n              </div>\n            </body>\n            </html>\n        ");
            WebView webView = activity.webView;
            // webView is set outside this class; if it was never set, this throws
            // UninitializedPropertyAccessException, and the throw null after it is never reached.
            if (webView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
            // Loading with a base URL rather than as plain data gives the page an origin against
            // which relative links resolve; the null history URL keeps that base out of the
            // history entry.
            webView.loadDataWithBaseURL("https://www.bookmarks-host.example/bookmarks/", html, "text/html", "UTF-8", null);
        }
    }
}
