/*
 * Boots MainActivity through the full Robolectric lifecycle, drains the main looper, then works
 * out which page the WebView last showed and prints that page's readable text. It also prints the
 * latest toast and any alert dialog still showing. The page's HTML comes from one of two places:
 * the last loadDataWithBaseURL call, or, for an Android asset URL, the asset file read straight
 * from the app's assets.
 */
package com.treasure.browser;

import android.app.AlertDialog;
import android.text.Html;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app the way Android does and prints what its screen shows. Run: see README. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work the activity posted to the main thread, so the loads, toasts and dialogs it
        // schedules are recorded before they are read below.
        ShadowLooper.idleMainLooper();
        ShadowWebView web = shadowOf(activity.webView);
        String url = web.getLastLoadedUrl();
        String html = "";
        ShadowWebView.LoadDataWithBaseURL data = web.getLastLoadDataWithBaseURL();
        // The data load is used when there was no URL load, or when the last URL equals that
        // call's base or history URL, since then the shown page came from the data; its base URL
        // labels the page.
        if (data != null && (url == null || url.equals(data.baseUrl) || url.equals(data.historyUrl))) {
            url = data.baseUrl;
            html = data.data;
        } else if (url != null && url.startsWith("file:///android_asset/")) {
            // Drops the asset prefix and any query or fragment, e.g. start.html?x=1#top becomes
            // start.html.
            String name = url.substring("file:///android_asset/".length()).split("[?#]")[0];
            try (InputStream in = activity.getAssets().open(name)) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        System.out.println("== page: " + url);
        // The (?is) flags make the removal of script and style elements case-insensitive and let
        // it span lines, so their code never reaches the text; runs of three or more newlines then
        // shrink to one blank line.
        System.out.println(Html.fromHtml(html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", ""), 0)
                .toString().replaceAll("\n{3,}", "\n\n").trim());
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }
}
