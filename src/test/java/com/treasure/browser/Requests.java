/*
 * Builds a fake WebResourceRequest for tests: the URL and main-frame flag are the ones passed in,
 * and every other answer is fixed, namely a GET with no headers, not a redirect, made with a user
 * gesture.
 */
package com.treasure.browser;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Collections;
import java.util.Map;

/** A plain GET request for driving the app's WebViewClient in tests. */
final class Requests {
    private Requests() {
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            // The URL string is parsed only when getUrl is called, so a malformed URL surfaces
            // there rather than when the request is built.
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
