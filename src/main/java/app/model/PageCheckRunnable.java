package app.model;

import app.checks.Checks;
import app.text.StringSanitizer;
import com.treasure.browser.MainActivity;

/**
 * Runs on the UI thread and passes a page-check result to the activity only if the activity still
 * shows the page the check was started for. A result that arrives after navigation is dropped.
 */
public final class PageCheckRunnable implements Runnable {

    public final MainActivity activity;
    public final ProbeEvent checkResult;
    public final String pageContext;
    public final int kind;
    public final String url;

    public PageCheckRunnable(MainActivity mainActivity, String url, String pageContext, ProbeEvent checkResult, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.url = url;
        this.pageContext = pageContext;
        this.checkResult = checkResult;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ProbeEvent checkResult = this.checkResult;
        String pageContext = this.pageContext;
        String url = this.url;
        MainActivity mainActivity = this.activity;
        // The null checks throw before any activity state is read. checkResult is not checked and
        // is passed on as is, null included.
        switch (kind) {
            case 0:
                Checks.checkParameterNotNull(mainActivity, "this$0");
                Checks.checkParameterNotNull(url, "$refreshUrl");
                Checks.checkParameterNotNull(pageContext, "$refreshContext");
                if (Checks.areEqual(mainActivity.currentUrl, url)) {
                    MainActivity.onPageLoaded(mainActivity, url, pageContext, checkResult);
                    break;
                }
                break;
            case 1:
                Checks.checkParameterNotNull(mainActivity, "this$0");
                Checks.checkParameterNotNull(url, "$url");
                Checks.checkParameterNotNull(pageContext, "$pageContext");
                // Kind 1 needs both the URL and the page context unchanged. Kinds 0 and default
                // compare the URL only.
                if (Checks.areEqual(mainActivity.currentUrl, url) && Checks.areEqual(mainActivity.currentPageContext, pageContext)) {
                    MainActivity.onPageLoaded(mainActivity, url, pageContext, checkResult);
                    break;
                }
                break;
            default:
                Checks.checkParameterNotNull(mainActivity, "this$0");
                Checks.checkParameterNotNull(url, "$url");
                Checks.checkParameterNotNull(pageContext, "$pageTitle");
                if (Checks.areEqual(mainActivity.currentUrl, url)) {
                    MainActivity.onPageLoaded(mainActivity, url, pageContext, checkResult);
                    // The file-chooser flag is cleared and the session panel shown only after the
                    // result has been delivered. It happens only for URLs that open externally or
                    // the bundled start page.
                    if (mainActivity.isFileChooserOpen && (MainActivity.shouldOpenExternally(url) || StringSanitizer.startsWith(url, "file:///android_asset/start.html", false))) {
                        mainActivity.isFileChooserOpen = false;
                        mainActivity.showSessionPanel();
                        break;
                    }
                }
                break;
        }
    }
}
