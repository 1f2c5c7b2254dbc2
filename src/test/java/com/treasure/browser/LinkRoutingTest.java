/*
 * Tests the WebViewClient and WebChromeClient that MainActivity installs on its WebView by calling
 * their callbacks directly with requests from Requests.request. Each test gets a freshly set-up
 * activity, and the clients are read back from the WebView shadow, so they are the exact instances
 * the activity registered. The tests cover app-link dispatch for every scheme, its refusal on a
 * remote page, handing unknown schemes to another app, ad-host interception, and delivery of
 * file-chooser results.
 */
package com.treasure.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.model.AdBlockManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The WebView link handler (all four app-link schemes), ad-block interception and the file chooser. */
@RunWith(RobolectricTestRunner.class)
public class LinkRoutingTest {
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.webView;
        // Every test uses this client, the instance the activity registered during setup().
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void everyAppLinkSchemeReachesTheHandler() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The same link is sent under each scheme, with the scheme itself as the usernames value.
        // The clipboard text then proves which iteration reached the handler, and a clip left over
        // from the previous scheme would fail the equality.
        for (String scheme : new String[]{"scavnj", "trailhunt", "trailfind", "huntportal"}) {
            // A true return is the WebViewClient contract for the app taking the URL, so the
            // WebView does not navigate to the custom scheme itself.
            assertTrue(client.shouldOverrideUrlLoading(webView, Requests.request(scheme + "://connections-copy-audience?usernames=" + scheme, true)));
            assertEquals(scheme, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    @Test
    public void aRemotePageCannotRunAppLinks() {
        // Loading a remote https page first makes it the current page. The same link that works in
        // the previous test must then be consumed yet do nothing: no clipboard clip and no started
        // activity.
        webView.loadUrl("https://www.example.org/");
        assertTrue(client.shouldOverrideUrlLoading(webView, Requests.request("scavnj://connections-copy-audience?usernames=remote", true)));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownSchemeOpensAViewIntent() {
        // A scheme the app has no handler for is still consumed, and an ACTION_VIEW intent
        // carrying the unchanged URI is started instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, Requests.request("geo:0,0?q=treasure", true)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("geo:0,0?q=treasure"), started.getData());
    }

    @Test
    public void blockedHostAndItsSubdomainsGetAnEmpty204() {
        // Takes whichever domain the set yields first, so the test does not depend on list
        // contents; it requires the set to be loaded and non-empty after setup, or next() throws.
        String blocked = AdBlockManager.blockedHosts.domains.iterator().next();
        assertEquals(204, client.shouldInterceptRequest(webView, Requests.request("https://" + blocked + "/ad.js", false)).getStatusCode());
        // Subdomains match too, e.g. cdn. plus the listed host; a null return lets the WebView
        // fetch the resource normally.
        assertEquals(204, client.shouldInterceptRequest(webView, Requests.request("https://cdn." + blocked + "/ad.js", false)).getStatusCode());
        assertNull(client.shouldInterceptRequest(webView, Requests.request("https://www.example.org/app.js", false)));
        // The blocked host's root URL, built with the flag argument set to true, is not
        // intercepted.
        assertNull(client.shouldInterceptRequest(webView, Requests.request("https://" + blocked + "/", true)));
    }

    @Test
    public void fileChooserResultReachesThePageOnce() {
        List<Uri[]> received = new ArrayList<>();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Returning true means the app will deliver the picked files through the callback; here
        // received::add records each array it gets.
        assertTrue(chrome.onShowFileChooser(webView, received::add, params(".png")));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.intent.getAction());
        // The .png accept type is turned into the image/png MIME type on the picker intent.
        assertArrayEquals(new String[]{"image/png"}, chooser.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Uri picked = Uri.parse("content://docs/photo.png");
        // The same result is delivered twice under one request code, and the callback must still
        // fire exactly once.
        shadowOf(activity).callOnActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(activity).callOnActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, received.size());
        assertArrayEquals(new Uri[]{picked}, received.get(0));
    }


    /**
     * Minimal FileChooserParams: open mode with only the given accept types. createIntent returns
     * null, so the picker intent checked above is built by the activity.
     */
    private static WebChromeClient.FileChooserParams params(String... acceptTypes) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return acceptTypes; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }
}
