/*
 * Forwards WebView download requests to the owning MainActivity, which enqueues them through
 * enqueueDownloadWithDefaults with the URL, user agent, content disposition and MIME type;
 * contentLength is not passed on.
 */
package app.model;

import android.webkit.DownloadListener;

import com.treasure.browser.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityDownloadListener implements DownloadListener {
    public final MainActivity activity;

    public ActivityDownloadListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // Throws if the WebView hands over a null URL, so nothing is enqueued in that case.
        Intrinsics.checkNotNull(url);
        // 112 is the default-argument mask for the remaining parameters
        MainActivity.enqueueDownloadWithDefaults(mainActivity, url, userAgent, contentDisposition, mimeType, 112);
    }
}
