/*
 * Drives MainActivity's browser UI under Robolectric by calling the WebViewClient and
 * WebChromeClient the activity installs, clicking its views and reading back what the shadow
 * WebView loaded. History is read straight from the browser_history preferences JSON, so tests
 * check what the activity persisted, not what it rendered. Menu actions go through clickMenu,
 * which finds a panel row by exact text, so a relabeled row fails with a named assertion. Intents
 * the activity starts are taken one at a time from the shadow activity's queue.
 */
package com.treasure.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.model.TreasureNode;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Address bar, back, title, history, menu panel, sharing, downloads, file chooser, page listeners. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    /**
     * setup() runs the activity through create, start and resume, so the WebView and both clients
     * exist before each test reads them.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.webView;
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * The activity must open on the asset start page, and that page must carry the q search field
     * and the menu-open link that other tests rely on.
     */
    @Test
    public void startsOnTheBundledStartPage() throws Exception {
        assertEquals("file:///android_asset/start.html", lastUrl());
        assertTrue(asset("start.html").contains("name=\"q\""));
        assertTrue(asset("start.html").contains("scavnj://menu-open"));
        assertTrue(asset("privacy.html").contains("Privacy"));
        assertTrue(asset("about.html").contains("version"));
    }

    @Test
    public void goAndKeyboardActionUpgradeHttpAndSearchText() {
        type("http://example.com/a?b=1");
        activity.goButton.performClick();
        assertEquals("https://example.com/a?b=1", lastUrl());
        type("treasure maps");
        activity.addressBar.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://duckduckgo.com/?q=treasure%20maps", lastUrl());
        type("example.org/path");
        activity.goButton.performClick();
        assertEquals("https://example.org/path", lastUrl());
        type("   ");
        activity.goButton.performClick();
        assertEquals("https://example.org/path", lastUrl());
    }

    /**
     * The start page form submits back to start.html with q. The client intercepts it and treats q
     * like typed text, so hidden+gold becomes a search for hidden%20gold, while an encoded URL
     * opens directly.
     */
    @Test
    public void startPageSearchBoxOpensItsQuery() {
        assertTrue(client.shouldOverrideUrlLoading(webView, Requests.request("file:///android_asset/start.html?q=hidden+gold", true)));
        assertEquals("https://duckduckgo.com/?q=hidden%20gold", lastUrl());
        activity.navigateTo("file:///android_asset/start.html?q=http%3A%2F%2Fexample.net%2F");
        assertEquals("https://example.net/", lastUrl());
    }

    /**
     * While the PDF viewer shows, back only hides it and never calls goBack. With no history the
     * back button is disabled, and once canGoBack is true, onBackPressed goes back and enables the
     * button.
     */
    @Test
    public void backClosesThePdfViewerElseGoesBack() {
        activity.pdfViewerPanel.setVisibility(View.VISIBLE);
        activity.backButton.performClick();
        assertTrue(activity.pdfViewerPanel.getVisibility() != View.VISIBLE);
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.backButton.isEnabled());
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.backButton.isEnabled());
    }

    /**
     * The received title loses its surrounding spaces, and the icon callback then copies the
     * WebView's own title into the session label and the page context.
     */
    @Test
    public void titleAndIconUpdateTheTab() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onReceivedTitle(webView, "  Gold Map ");
        assertEquals("Gold Map", activity.currentTitle);
        chrome.onReceivedIcon(webView, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        assertEquals(webView.getTitle(), activity.sessionTitle.getText().toString());
        assertEquals(webView.getTitle(), activity.currentPageContext);
    }

    /**
     * Visits a, b, a: the revisit moves site-a to the front rather than adding a second row,
     * giving [a, b]. Asset pages, the history and bookmarks hosts, search results and the empty
     * URL are never recorded.
     */
    @Test
    public void finishedPagesAreRecordedNewestFirstOnceEachSkippingInternalPages() throws Exception {
        client.onPageFinished(webView, "https://www.site-a.org/");
        client.onPageFinished(webView, "https://www.site-b.org/");
        client.onPageFinished(webView, "https://www.site-a.org/");
        for (String skipped : new String[]{"file:///android_asset/about.html", "https://www.trovana.example/history/",
                "https://www.bookmarks-host.example/bookmarks/", "https://duckduckgo.com/?q=gold", ""}) {
            client.onPageFinished(webView, skipped);
        }
        assertEquals(List.of("https://www.site-a.org/", "https://www.site-b.org/"), historyUrls());
    }

    /**
     * Seeds exactly 200 entries, old0 to old199, then finishes one new page. The new URL goes
     * first and old199 drops off the end, so the list stays at 200 with old198 last.
     */
    @Test
    public void historyKeepsAtMost200Entries() throws Exception {
        JSONArray full = new JSONArray();
        for (int i = 0; i < 200; i++) {
            full.put(new JSONObject().put("url", "https://old" + i + ".org/").put("title", "Old").put("visited_at", 1L));
        }
        activity.getSharedPreferences("browser_history", Context.MODE_PRIVATE).edit().putString("history_json", full.toString()).commit();
        client.onPageFinished(webView, "https://new.org/");
        List<String> urls = historyUrls();
        assertEquals(200, urls.size());
        assertEquals("https://new.org/", urls.get(0));
        assertEquals("https://old198.org/", urls.get(199));
    }

    /**
     * Each history link is intercepted and acted on. Delete removes site-a and re-renders without
     * it, open loads the URL, and clear empties the stored list and renders the empty message.
     */
    @Test
    public void historyPageListsOpensDeletesAndClears() throws Exception {
        client.onPageFinished(webView, "https://www.site-a.org/");
        client.onPageFinished(webView, "https://www.site-b.org/");
        clickMenu("History");
        assertTrue(lastPage().contains("www.site-a.org"));
        assertTrue(client.shouldOverrideUrlLoading(webView, Requests.request("scavnj://history-delete?url=" + Uri.encode("https://www.site-a.org/"), true)));
        assertEquals(List.of("https://www.site-b.org/"), historyUrls());
        assertFalse(lastPage().contains("www.site-a.org"));
        assertTrue(client.shouldOverrideUrlLoading(webView, Requests.request("scavnj://history-open?url=" + Uri.encode("https://www.site-b.org/"), true)));
        assertEquals("https://www.site-b.org/", lastUrl());
        clickMenu("History");
        // Robolectric keeps the last loaded URL for a generated page; a device reports the page.
        shadowOf(webView).pushEntryToHistory("https://www.trovana.example/history/");
        assertTrue(client.shouldOverrideUrlLoading(webView, Requests.request("scavnj://history-clear", true)));
        assertTrue(historyUrls().isEmpty());
        assertTrue(lastPage().contains("No history yet"));
    }

    /**
     * The sessions button toggles the panel, the menu-open link shows it and the close row hides
     * it. Section headers toggle their own content, and choosing Privacy leaves the More section
     * collapsed.
     */
    @Test
    public void menuPanelOpensClosesAndItsSectionsToggle() {
        activity.sessionsButton.performClick();
        assertEquals(View.VISIBLE, activity.sessionPanel.getVisibility());
        activity.sessionsButton.performClick();
        assertEquals(View.GONE, activity.sessionPanel.getVisibility());
        assertTrue(client.shouldOverrideUrlLoading(webView, Requests.request("scavnj://menu-open", true)));
        assertEquals(View.VISIBLE, activity.sessionPanel.getVisibility());
        clickMenu("\u2715");
        assertEquals(View.GONE, activity.sessionPanel.getVisibility());
        clickMenu("This page");
        assertEquals(View.VISIBLE, activity.pageSectionContent.getVisibility());
        clickMenu("This page");
        assertEquals(View.GONE, activity.pageSectionContent.getVisibility());
        clickMenu("Settings");
        assertEquals(View.VISIBLE, activity.settingsSectionContent.getVisibility());
        clickMenu("More");
        assertEquals(View.VISIBLE, activity.otherSectionContent.getVisibility());
        clickMenu("Privacy");
        assertEquals(View.GONE, activity.otherSectionContent.getVisibility());
    }

    /**
     * Home loads the start page, and finishing that page shows the menu panel. The browser-return
     * link also loads the start page, here after the test has left it for Privacy.
     */
    @Test
    public void homeAndBrowserReturnLoadTheStartPage() {
        activity.navigateTo("https://example.com/");
        clickMenu("Home");
        assertEquals(MainActivity.START_PAGE_URL, lastUrl());
        client.onPageFinished(webView, MainActivity.START_PAGE_URL);
        assertEquals(View.VISIBLE, activity.sessionPanel.getVisibility());
        clickMenu("Privacy");
        assertTrue(client.shouldOverrideUrlLoading(webView, Requests.request("scavnj://browser-return", true)));
        assertEquals(MainActivity.START_PAGE_URL, lastUrl());
    }

    /**
     * About adds a version query to its asset URL, so only the prefix is checked.
     */
    @Test
    public void privacyAndAboutOpenTheirPages() {
        clickMenu("Privacy");
        assertEquals("file:///android_asset/privacy.html", lastUrl());
        clickMenu("About");
        assertTrue(lastUrl().startsWith("file:///android_asset/about.html?version="));
    }

    /**
     * With no current URL, sharing only shows a toast. Once currentUrl is set, a chooser wraps an
     * ACTION_SEND that carries that URL as its text.
     */
    @Test
    public void sharePageSendsTheUrlOrSaysThereIsNone() {
        clickMenu("Share page");
        assertEquals("Open a web page first.", ShadowToast.getTextOfLatestToast());
        activity.currentUrl = "https://example.com/page";
        clickMenu("Share page");
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://example.com/page", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The share-app link is intercepted and opens a chooser whose text holds an https link.
     */
    @Test
    public void shareAppLinkOpensAChooser() {
        assertTrue(client.shouldOverrideUrlLoading(webView, Requests.request("scavnj://share-app", true)));
        assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).contains("https://"));
    }

    /**
     * Schemes the browser does not load itself, such as mailto here, are intercepted and handed to
     * the system as ACTION_VIEW with the same Uri.
     */
    @Test
    public void otherSchemesOpenThroughAViewIntent() {
        assertTrue(client.shouldOverrideUrlLoading(webView, Requests.request("mailto:hunt@example.org", true)));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("mailto:hunt@example.org"), view.getData());
    }

    /**
     * The .apk and .pdf links are intercepted, and the page download goes through the listener, so
     * all three reach DownloadManager. The toast names the file from the content disposition, and
     * the apk is kept as the pending installer download.
     */
    @Test
    public void apkAndPdfLinksAndPageDownloadsGoToDownloadManager() {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(client.shouldOverrideUrlLoading(webView, Requests.request("https://example.com/files/app.apk", true)));
        assertTrue(client.shouldOverrideUrlLoading(webView, Requests.request("https://example.com/files/map.pdf", true)));
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/files/data.zip",
                "UA", "attachment; filename=data.zip", "application/zip", 10L);
        assertEquals(3, shadowOf(manager).getRequestCount());
        assertEquals("Downloading data.zip", ShadowToast.getTextOfLatestToast());
        assertEquals("app.apk", activity.pendingInstallerDownload.fileName);
    }

    /**
     * Two cancel results arrive for one chooser, yet the callback runs only once and with null, so
     * a repeated result must not reach a callback that was already answered.
     */
    @Test
    public void fileChooserGivesThePickedUriOrNullOnce() {
        List<Uri[]> received = new ArrayList<>();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        assertTrue(chrome.onShowFileChooser(webView, received::add, fileParams()));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).callOnActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);
        shadowOf(activity).callOnActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(1, received.size());
        assertNull(received.get(0));
    }

    /**
     * Scale 2.0 and a scroll of 300 put the bubble at 2.0 * 400 - 300 - 20 = 480, within half a
     * pixel; the 400 is the value given to the node.
     */
    @Test
    public void zoomAndScrollRePlaceTheTreasures() {
        View bubble = new View(activity);
        activity.treasureNodes.add(new TreasureNode("t1", 100, 400, 40, false, false, "bubble", null, null, null,
                false, false, null, null, null, 0f, bubble));
        client.onScaleChanged(webView, 1.0f, 2.0f);
        assertEquals(2.0f, activity.pageScale, 0.0f);
        webView.scrollTo(0, 300);
        assertEquals(2.0f * 400 - 300 - 20, bubble.getY(), 0.5f);
    }

    private void type(String text) {
        activity.addressBar.setText(text);
    }

    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private String lastPage() {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private String asset(String name) throws Exception {
        try (InputStream in = activity.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads the persisted JSON directly, defaulting to an empty array, and keeps its order, so
     * index 0 is the newest entry.
     */
    private List<String> historyUrls() throws Exception {
        JSONArray array = new JSONArray(activity.getSharedPreferences("browser_history", Context.MODE_PRIVATE).getString("history_json", "[]"));
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            urls.add(array.getJSONObject(i).getString("url"));
        }
        return urls;
    }

    /**
     * Consumes the next started intent, requires it to be a chooser and returns the intent it
     * wraps, so two calls read two different starts.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Clicks the menu panel row with this text, as a user would. */
    private void clickMenu(String label) {
        TextView row = find((ViewGroup) activity.sessionPanel, label);
        assertTrue("no menu row " + label, row != null);
        row.performClick();
    }

    /**
     * Searches the view tree depth-first. The first TextView whose text equals the label exactly
     * wins, and null means no row matched anywhere.
     */
    private static TextView find(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && label.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup) {
                TextView found = find((ViewGroup) child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    /**
     * A minimal open-one-file params object that accepts images, with every optional value null or
     * false.
     */
    private static WebChromeClient.FileChooserParams fileParams() {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }
}
