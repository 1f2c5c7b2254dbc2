/*
 * Drives the bookmark, message, profile and username, feedback and developer-page features through
 * a real activity under Robolectric. Each test clicks a menu action, hands a custom-scheme link to
 * the WebView's client, or runs a task object directly. It then checks what the user would see: a
 * toast, a generated page with its base URL, stored JSON or a dialog. Generated pages arrive
 * asynchronously, so waitForPage polls the last loadDataWithBaseURL call through MainLooper.await.
 * setUp builds a fresh activity for every test and captures the client that link depends on.
 */
package com.treasure.browser;

import static com.treasure.browser.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import app.model.ActionClickListener;
import app.model.ApiClient;
import app.model.BookmarkEntry;
import app.model.DeleteMessageTask;
import app.model.MessageInbox;
import app.model.UsernameSubmitResult;
import app.tasks.TaskRunnable;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Bookmarks, messages, profile and username, feedback, developer page. Every backend
 * request stops at the blanked signing literal, so each job ends on its failure text or page.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private MainActivity activity;
    private WebView webView;
    /**
     * Taken from the shadow so that link can call shouldOverrideUrlLoading exactly as the WebView
     * does for a tapped link.
     */
    private WebViewClient client;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the WebView and its client exist before any
        // test uses them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.webView;
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void bookmarkThisPageSavesLocallyAndStartsTheSync() throws Exception {
        webView.loadUrl("https://www.example.org/trail");
        // Action 17 bookmarks the page just loaded, and the stored url below proves it read that
        // address; null is accepted as the clicked view.
        new ActionClickListener(activity, 17).onClick(null);
        assertEquals("Page bookmarked", ShadowToast.getTextOfLatestToast());
        JSONArray saved = activity.loadBookmarksJson();
        assertEquals(1, saved.length());
        assertEquals("https://www.example.org/trail", saved.getJSONObject(0).getString("url"));
        // Only positivity is checked, because the exact clock value differs on every run.
        assertTrue(saved.getJSONObject(0).getLong("updated_ts") > 0);
    }

    @Test
    public void bookmarksPageListsLocalBookmarksOrTheEmptyState() throws Exception {
        new ActionClickListener(activity, 18).onClick(null);
        // Action 18 with nothing stored must render the empty-state text.
        assertTrue(waitForPage("bookmarks-host.example").contains("No bookmarks yet"));
        activity.saveBookmarks(new JSONArray().put(bookmark("https://www.example.org/a", "Trail A", 100)));
        new ActionClickListener(activity, 18).onClick(null);
        // Waiting for the title as well skips the earlier empty page, which has the same base URL.
        String page = waitForPage("bookmarks-host.example", "Trail A");
        // Open links carry the bookmark URL encoded by Uri.encode, so the expected text is built
        // the same way.
        assertTrue(page.contains("bookmark-open?url=" + Uri.encode("https://www.example.org/a")));
    }

    @Test
    public void bookmarkLinksOpenAndDeleteLocally() throws Exception {
        activity.saveBookmarks(new JSONArray().put(bookmark("https://www.example.org/a", "A", 1)).put(bookmark("https://www.example.org/b", "B", 2)));
        link("scavnj://bookmark-open?url=" + Uri.encode("https://www.example.org/b"));
        assertEquals("https://www.example.org/b", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory("https://www.bookmarks-host.example/bookmarks/");
        link("scavnj://bookmark-delete?url=" + Uri.encode("https://www.example.org/a"));
        // The local delete has already happened when link returns, so the stored JSON is checked
        // at once; only the sync failure arrives later.
        assertEquals(1, activity.loadBookmarksJson().length());
        assertEquals("https://www.example.org/b", activity.loadBookmarksJson().getJSONObject(0).getString("url"));
        // String.valueOf turns a missing toast into the text "null", so the condition stays false
        // instead of throwing while nothing has been shown.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Bookmark removed locally. Sync failed: "));
    }

    @Test
    public void serverBookmarksMergeByUrlKeepingTheNewerCopy() throws Exception {
        activity.saveBookmarks(new JSONArray().put(bookmark("https://a.example.org/", "Old A", 100)).put(bookmark("https://b.example.org/", "Local B", 500)));
        // Merge by URL on updated time: server A (200) beats local A (100); local B (500) beats
        // server B (300); C exists only on the server and is appended last.
        MainActivity.mergeServerBookmarks(activity, Arrays.asList(
                new BookmarkEntry("1", "https://a.example.org/", "https://a.example.org/", "New A", 50, 200),
                new BookmarkEntry("2", "https://b.example.org/", "https://b.example.org/", "Server B", 50, 300),
                new BookmarkEntry("3", "https://c.example.org/", "https://c.example.org/", "C", 50, 400)));
        JSONArray merged = activity.loadBookmarksJson();
        assertEquals(3, merged.length());
        assertEquals("New A", merged.getJSONObject(0).getString("title"));
        assertEquals("Local B", merged.getJSONObject(1).getString("title"));
        assertEquals("https://c.example.org/", merged.getJSONObject(2).getString("url"));
        // getBookmarks does not keep the stored order: Local B, stored second, comes first.
        assertEquals("Local B", activity.getBookmarks().get(0).getString("title"));
    }

    @Test
    public void messagesPageShowsTheFailureStatus() {
        // Action 10 opens Messages; the refresh fails, so the page shows the failure status above
        // the empty list.
        new ActionClickListener(activity, 10).onClick(null);
        String page = waitForPage("trailhunt.example/messages", "Messages could not be refreshed: ");
        assertTrue(page.contains("No messages yet"));
        assertEquals("error", activity.lastInbox.debugStatus);
        // No inbox was loaded, so the menu label carries no unread count.
        assertEquals("Messages", activity.messagesMenuItem.getText().toString());
    }

    @Test
    public void messageLinksRunToTheirResults() {
        link("scavnj://messages-open?id=5");
        // With no stored messages, opening id 5 yields the not-available page.
        assertTrue(waitForPage("site.example/messages").contains("That message is no longer available."));
        link("scavnj://messages-delete?id=5");
        // A failed delete is reported twice, in the page text and in the toast checked below.
        assertTrue(waitForPage("messages-host.example").contains("Message delete failed."));
        assertEquals("Unable to delete message", ShadowToast.getTextOfLatestToast());
        link("scavnj://messages-refresh");
        // Only the reappearance of the messages page is required; its content is not checked.
        waitForPage("trailhunt.example/messages");
    }

    @Test
    public void deletedMessageIsMarkedInTheLocalCopy() throws Exception {
        activity.saveMessages(new JSONArray().put(new JSONObject().put("id", 7).put("title", "Hi")));
        // Run inline on the test thread. The stored message gets a deleted_ts and a read_ts equal
        // to it.
        new DeleteMessageTask(true, activity, 7).run();
        JSONObject stored = activity.loadMessagesJson().getJSONObject(0);
        assertTrue(stored.getLong("deleted_ts") > 0 && stored.getLong("read_ts") == stored.getLong("deleted_ts"));
    }

    @Test
    public void unreadBadgeFollowsTheInbox() {
        // An inbox with 3 unread messages puts the count in the label; passing null restores the
        // plain label.
        activity.updateUnreadBadges(new MessageInbox(3, Collections.emptyList(), "ok", "ok", true, true, true, true, true));
        assertEquals("Messages (3)", activity.messagesMenuItem.getText().toString());
        activity.updateUnreadBadges(null);
        assertEquals("Messages", activity.messagesMenuItem.getText().toString());
    }

    @Test
    public void profilePageShowsTheIdentitySnapshot() {
        link("scavnj://profile");
        String page = waitForPage("trailfind.example/profile");
        assertTrue(page.contains("usernameInput"));
        assertTrue(page.contains("No paired devices yet."));
    }

    @Test
    public void usernameSubmitEndsInItsResultText() {
        // The value decodes to two spaces and is treated as empty, so the toast appears at once
        // without a request.
        link("scavnj://username-submit?value=%20%20");
        assertEquals("Please enter a username before saving it.", ShadowToast.getTextOfLatestToast());
        // Cleared so that the await below waits for a fresh toast rather than the one just
        // checked.
        ShadowToast.reset();
        link("scavnj://profile-submit?value=River");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The backend request fails, so whatever toast appears must not report success.
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Username saved"));
    }

    @Test
    public void usernameResultsMapToTheirTexts() {
        // Known reasons map to fixed texts; an unknown reason such as http_500 is appended after
        // "Username save failed: ".
        assertEquals("That username is not allowed.", usernameText("profanity_username"));
        assertEquals("Use 3-24 letters, numbers, dashes, or underscores.", usernameText("invalid_username"));
        assertTrue(usernameText("username_taken").startsWith("That username already exists."));
        assertEquals("Username save failed: http_500", usernameText("http_500"));
    }

    @Test
    public void usernameCopyAndShare() {
        // Stores a username so that the copy and share links have a value to use.
        ApiClient.saveUsername(activity, "River");
        link("scavnj://username-copy");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("River", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        link("scavnj://username-share");
        // Share wraps the send intent in a chooser; the username is inside the wrapped
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("River"));
    }

    @Test
    public void feedbackPageAndSendFailure() {
        new ActionClickListener(activity, 15).onClick(null);
        // Action 15 opens the feedback form, whose send link template must be present.
        assertTrue(waitForPage("/feedback/").contains("scavnj://feedback-send?category="));
        // An empty contact field is allowed; the send itself then fails in the background.
        link("scavnj://feedback-send?category=Bug%20report&contact=&message=Hello");
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Feedback failed: "));
    }

    @Test
    public void wrongDeveloperCodeIsRejected() {
        link("scavnj://developer");
        enterCode("123456");
        assertEquals("Incorrect developer code. Report not opened.", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the page locked.
        assertFalse(activity.developerUnlocked);
        link("scavnj://developer-refresh");
        // While locked, developer-refresh asks for the code again instead of refreshing.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // Idling runs any posted load, so the check below cannot pass only because it ran too
        // early.
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf covers the case where no generated page was ever loaded.
        assertFalse(String.valueOf(lastBaseUrl()).contains("/developer/"));
    }

    @Test
    public void developerCodeOpensTheDebugPageWithItsSections() {
        new ActionClickListener(activity, 13).onClick(null);
        // Action 13 shows the code dialog; the surrounding spaces must not stop the code from
        // unlocking.
        enterCode(" 196691 ");
        assertTrue(activity.developerUnlocked);
        String page = waitForPage("treasure-hunt.example/developer/");
        for (String section : new String[]{"Storage and Features", "Identity and Enrollment", "Messaging", "Page and Overlay",
                "Audio", "Bubbles", "Backup Discovery", "App and Device"}) {
            // The section name is passed as the failure message so a missing heading is named in
            // the report.
            assertTrue(section, page.contains("<h2>" + section + "</h2>"));
        }
        assertTrue(activity.developerReportReasons.startsWith("messages:"));
        link("scavnj://developer-submit");
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Developer report failed: "));
    }

    @Test
    public void developerRefreshProbesTheCurrentPageAgain() {
        // Unlock directly and give the activity a current page and an older probe result, so a
        // refresh has something to replace.
        activity.developerUnlocked = true;
        activity.currentUrl = "https://www.example.org/trail";
        activity.lastPageCheck = ApiClient.errorResult("earlier_probe_reason");
        link("scavnj://developer-refresh");
        // Waits until the probe result has been replaced by one with a different reason.
        await(() -> activity.lastPageCheck != null && !"earlier_probe_reason".equals(activity.lastPageCheck.debugInfo.reason));
        String page = waitForPage("treasure-hunt.example/developer/", activity.lastPageCheck.debugInfo.reason);
        // The page must be built from the new result, not the earlier one.
        assertFalse(page.contains("earlier_probe_reason"));
    }

    @Test
    public void developerSubmitBeforeTheDebugPageShowsTheHint() {
        // Without a visit to the developer page first, submit only shows a hint toast.
        link("scavnj://developer-submit");
        assertEquals("Open the Developer page first so Trovana can collect the latest diagnostics.", ShadowToast.getTextOfLatestToast());
    }

    private String usernameText(String reason) {
        // Delivers a failed result with the given reason straight to the activity, with no
        // network, and reads the text it produces from the toast.
        new TaskRunnable(new UsernameSubmitResult(false, null, reason, false), 19, activity).run();
        return ShadowToast.getTextOfLatestToast();
    }

    private void enterCode(String code) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject bookmark(String url, String title, long updatedTs) throws Exception {
        // All three timestamps take one value; updated_ts is the one the merge compares.
        return new JSONObject().put("url", url).put("title", title).put("saved_at", updatedTs)
                .put("created_ts", updatedTs).put("updated_ts", updatedTs);
    }

    private void link(String url) {
        // Every custom-scheme link must be consumed by the client (true); otherwise the WebView
        // would try to load it and the test fails here.
        assertTrue(client.shouldOverrideUrlLoading(webView, Requests.request(url, true)));
    }

    private String lastBaseUrl() {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
        // Null until some generated page has been loaded.
        return data == null ? null : data.baseUrl;
    }

    /** Waits (background requests fail fast) until a generated page whose base URL contains baseUrlPart is loaded. */
    private String waitForPage(String baseUrlPart, String... contains) {
        // Returns false until the latest generated page has a matching base URL and every expected
        // text; an earlier page does not count once a newer one has replaced it.
        await(() -> {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
            if (data == null || !data.baseUrl.contains(baseUrlPart)) {
                return false;
            }
            for (String text : contains) {
                if (!data.data.contains(text)) {
                    return false;
                }
            }
            return true;
        });
        // Read again after await returns, which happens only once the condition has held.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }
}
