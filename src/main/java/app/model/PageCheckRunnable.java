/*
 * Delivers a page-check result to the activity on the UI thread and drops it if the user has moved
 * on. Each kind decides what still current means before calling renderPageCheck. Kind 0 compares
 * the URL, kind 1 compares the URL and page context, and any other kind compares the URL and may
 * then open the session panel once.
 */
package app.model;

import com.treasure.browser.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PageCheckRunnable implements Runnable {

    public final MainActivity activity;
    public final PageCheckResult checkResult;
    public final String pageContext;
    public final int kind;
    public final String url;

    public PageCheckRunnable(MainActivity mainActivity, String url, String pageContext, PageCheckResult checkResult, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.url = url;
        this.pageContext = pageContext;
        this.checkResult = checkResult;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        PageCheckResult checkResult = this.checkResult;
        String pageContext = this.pageContext;
        String url = this.url;
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0:
                // The activity, url and pageContext must be non-null in every branch. checkResult
                // is passed on without a check and may be null.
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(url, "$refreshUrl");
                Intrinsics.checkNotNullParameter(pageContext, "$refreshContext");
                // A mismatch means the activity now shows another page, so the result is dropped
                // without notice.
                if (Intrinsics.areEqual(mainActivity.currentUrl, url)) {
                    MainActivity.renderPageCheck(mainActivity, url, pageContext, checkResult);
                    break;
                }
                break;
            case 1:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(url, "$url");
                Intrinsics.checkNotNullParameter(pageContext, "$pageContext");
                // Both values must match, so the same URL with a changed context also drops the
                // result.
                if (Intrinsics.areEqual(mainActivity.currentUrl, url) && Intrinsics.areEqual(mainActivity.currentPageContext, pageContext)) {
                    MainActivity.renderPageCheck(mainActivity, url, pageContext, checkResult);
                    break;
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(url, "$url");
                Intrinsics.checkNotNullParameter(pageContext, "$pageTitle");
                if (Intrinsics.areEqual(mainActivity.currentUrl, url)) {
                    MainActivity.renderPageCheck(mainActivity, url, pageContext, checkResult);
                    // The show-menu-after-load flag is cleared and the session panel shown only
                    // after the result has been delivered. It happens only for real web pages or
                    // the bundled start page.
                    if (mainActivity.showMenuAfterLoad && (MainActivity.isWebPageUrl(url) || StringsKt.startsWith(url, "file:///android_asset/start.html", false))) {
                        // Clearing the flag before opening the panel keeps a later result for the
                        // same page from opening it again.
                        mainActivity.showMenuAfterLoad = false;
                        mainActivity.showSessionPanel();
                        break;
                    }
                }
                break;
        }
    }
}
