/*
 * Covers the connections screen by opening custom-scheme URLs through the activity's
 * WebViewClient, the same way links on its generated pages arrive. The schemes scavnj, trailhunt,
 * huntportal and trailfind are used interchangeably and must reach the same handlers. Backend work
 * finishes later on the main thread, so awaitToast and awaitConnectionsPage poll with
 * MainLooper.await until a toast appears or a page with the connections base URL loads. Checks
 * that fail locally, such as an empty selection, a missing id or a blank code, show their toast at
 * once and are read without waiting.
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
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.model.BubbleTapListener;
import app.model.CardRenderer;
import app.model.ConnectionListResult;
import app.model.ConnectionRequestEntry;
import app.model.ConnectionsPageRenderer;
import app.model.DelayedRunnable;
import app.model.GraffitiPostEntry;
import app.model.LinkedConnection;
import app.model.OwnedGameEntry;
import app.model.OwnedGameRowRenderer;
import app.model.TreasureNode;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Connections page, its links, pairing, graffiti and private hints. Backend requests stop
 * at the blanked signing literal (or at the identity check before it), so each job ends in its
 * failure text.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {
    /**
     * Only pages loaded with this base URL count as the connections page in lastPage.
     */
    private static final String PAGE_BASE = "https://www.gamehub.example/connections/";
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.webView;
        client = shadowOf(webView).getWebViewClient();
        // Idling runs the startup work queued on the main looper, and the reset drops any toast it
        // showed, so awaitToast only sees toasts caused by the test.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
    }

    // --- Connections page ---

    @Test
    public void menuItemOpensConnectionsPageWithFailureNotice() {
        // The menu item renders the page even when the backend call fails: both lists show their
        // empty text and an error flash is included.
        activity.connectionsMenuItem.performClick();
        String page = awaitConnectionsPage();
        assertTrue(page.contains("No linked users yet."));
        assertTrue(page.contains("No private games have been sent to you yet."));
        assertTrue(page.contains("<div class=\"flash error\">"));
    }

    @Test
    public void startRetriesTheFailedConnectionsCheckForTheBadge() {
        // Startup schedules a retry after the failed connections check. Advancing the clock 2.5
        // seconds lets it run, after which the task's attempt count reads 1.
        await(() -> activity.connectionsRetryTask != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        await(() -> activity.connectionsRetryTask != null && ((DelayedRunnable) activity.connectionsRetryTask).attempt == 1);
    }

    @Test
    public void connectionsAndRefreshLinksRenderThePage() {
        // Loading about:blank between the two links makes lastPage null again, so the second wait
        // cannot be met by the first render.
        assertTrue(open("scavnj://connections"));
        assertTrue(awaitConnectionsPage().contains("Linked Users"));
        clearPage();
        assertTrue(open("scavnj://connections-refresh"));
        assertTrue(awaitConnectionsPage().contains("Graffiti I've Left"));
    }

    @Test
    public void ownedGamesLinkScrollsToOwnedGames() {
        // This link renders the same page plus a script that scrolls to the owned-games section.
        assertTrue(open("scavnj://connections-owned-games"));
        assertTrue(awaitConnectionsPage().contains("getElementById('ownedGamesSection')"));
    }

    @Test
    public void pageRendersSessionRowsAndAudienceCheckboxes() {
        // Renders from a hand-built session with Ann linked and a pending request from Bob. The
        // page must show Ann's checkbox in both audience lists, Bob's request, the approval policy
        // checked and the flash text styled as success.
        LinkedConnection ann = new LinkedConnection("id-ann", "Ann", 1L, 2L);
        ConnectionRequestEntry request = new ConnectionRequestEntry(7L, "id-bob", "Bob", "me", "Me", "pending", 1L, 1L, true, true, false);
        ConnectionListResult session = new ConnectionListResult(true, "Me", "me", Collections.singletonList(ann), "ok",
                Collections.singletonList(request), Collections.emptyList(), "approval", false, true,
                Collections.emptyList(), 0L, Collections.emptyList(), 0L, Collections.emptyList(), 0L);
        new ConnectionsPageRenderer(activity, session, app.model.ApiClient.currentState(), "Saved.", false, true).run();
        String page = lastPage();
        assertTrue(page.contains("<div class=\"flash success\">Saved.</div>"));
        assertTrue(page.contains("class=\"audience-check-game\" type=\"checkbox\" data-audience-user=\"Ann\""));
        assertTrue(page.contains("class=\"audience-check-graffiti\" type=\"checkbox\" data-audience-user=\"Ann\""));
        assertTrue(page.contains("Bob wants to link"));
        assertTrue(page.contains("value=\"approval\" checked"));
        assertTrue(page.contains("scavnjAudienceAction('graffiti-send', 'graffiti')"));
    }

    // --- Links on the page ---

    @Test
    public void addAndRemoveLinkedUserEndInResultText() {
        // Add and remove both go to the backend and fail there with the same prefix, and the
        // remove link uses a second scheme.
        assertTrue(open("scavnj://connections-add?username=ann"));
        assertTrue(awaitToast().startsWith("Connection update failed: "));
        ShadowToast.reset();
        assertTrue(open("trailhunt://connections-remove?install_id=abc&username=ann"));
        assertTrue(awaitToast().startsWith("Connection update failed: "));
    }

    @Test
    public void requestActionsAndPolicyEndInResultText() {
        // Accept, decline and cancel share one failure text. The toast is reset each round so
        // every wait sees a fresh result.
        for (String action : new String[]{"accept", "decline", "cancel"}) {
            ShadowToast.reset();
            assertTrue(open("trailhunt://connections-request-" + action + "?id=7"));
            assertTrue(awaitToast().startsWith("Request action failed: "));
        }
        ShadowToast.reset();
        assertTrue(open("scavnj://connections-policy?policy=approval"));
        assertTrue(awaitToast().startsWith("Link privacy update failed: "));
    }

    @Test
    public void audienceLinksNeedASelection() {
        // A username list of only spaces and newlines counts as empty, and each of these four
        // actions stops with the same toast before doing any work.
        for (String host : new String[]{"connections-copy-audience", "connections-share-audience", "connections-open-editor", "graffiti-send"}) {
            ShadowToast.reset();
            assertTrue(open("scavnj://" + host + "?usernames=" + Uri.encode(" \n ")));
            assertEquals("Select at least one linked user first.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void copyAndShareAudienceUseUniqueNames() {
        // Ann, bob, ann collapses to Ann and bob: duplicates are dropped ignoring case, keeping
        // the first spelling and the order. The share text then joins the names with a comma and a
        // space.
        assertTrue(open("scavnj://connections-copy-audience?usernames=" + Uri.encode("Ann\nbob\nann\n")));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Ann\nbob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Audience copied", ShadowToast.getTextOfLatestToast());
        assertTrue(open("scavnj://connections-share-audience?usernames=" + Uri.encode("Ann\nbob")));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Ann, bob"));
    }

    @Test
    public void openEditorGoesToDashboardOrSaysIdentityNotReady() {
        // Either outcome passes, because whether the identity is ready depends on enrollment state
        // this test does not set.
        assertTrue(open("scavnj://connections-open-editor?usernames=Ann"));
        String toast = ShadowToast.getTextOfLatestToast();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue("Your identity is not ready yet.".equals(toast) || (url != null && url.contains("private_game_dashboard.php")));
    }

    @Test
    public void sendHintNeedsPlayersThenSendsThroughTheDialog() {
        // Empty install ids stop the hint with a toast even though usernames are given. With
        // ID1,ID2 the dialog opens with Hint: Cave in the first field and the body in the second,
        // and sending ends in the failure prefix.
        assertTrue(open("huntportal://connections-send-hint?game_title=Cave&audience_install_ids=&audience_usernames=Ann"));
        assertEquals("Add linked players first.", ShadowToast.getTextOfLatestToast());
        assertTrue(open("huntportal://connections-send-hint?game_title=Cave&audience_install_ids=ID1%2CID2&audience_usernames=Ann"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Send a Private Hint", shadowOf(dialog).getTitle().toString());
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        assertEquals("Hint: Cave", ((EditText) form.getChildAt(0)).getText().toString());
        ((EditText) form.getChildAt(1)).setText("Look under the bridge");
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(awaitToast().startsWith("Private hint failed: "));
    }

    @Test
    public void hintDialogChecksTheBody() {
        // An empty body is rejected at the positive button before any request, even when the game
        // title is empty.
        assertTrue(open("huntportal://connections-send-hint?game_title=&audience_install_ids=ID1"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Write a private hint first.", awaitToast());
    }

    @Test
    public void cardRendererRowLinksReachTheirHandlers() {
        // Rows that CardRenderer builds for a linked user, an incoming request and a graffiti post
        // each carry a link that must route back to its handler and end in that handler's failure
        // text.
        String removeRow = (String) new CardRenderer(activity, 10).invoke(new LinkedConnection("id-ann", "Ann", 1L, 1L));
        assertTrue(open(href(removeRow)));
        assertTrue(awaitToast().startsWith("Connection update failed: "));

        ConnectionRequestEntry incoming = new ConnectionRequestEntry(9L, "id-bob", "Bob", "me", "Me", "pending", 1L, 1L, true, true, false);
        for (String row : new String[]{(String) new CardRenderer(activity, 13).invoke(incoming), (String) new CardRenderer(activity, 14).invoke(incoming)}) {
            ShadowToast.reset();
            assertTrue(open(href(row)));
            assertTrue(awaitToast().startsWith("Request action failed: "));
        }

        GraffitiPostEntry post = new GraffitiPostEntry("g-1", "hash", "https://example.org/", "Me", "Hi", Collections.emptyList(), Collections.emptyList(), 0, 0, 0.5f, 0.5f, "", 1L);
        ShadowToast.reset();
        assertTrue(open(href((String) new CardRenderer(activity, 11).invoke(post))));
        assertTrue(awaitToast().startsWith("Graffiti delete failed: "));

        // The owned game lists Ann as its audience, so its row carries a send-hint link, and
        // opening that link must bring up the hint dialog.
        OwnedGameEntry game = new OwnedGameEntry("hash", "Me", "Cave", "https://example.org/", "", 1L, 4102444800L, 100L, "active", "", true, true, true, "", 0,
                Arrays.asList("Ann"), Arrays.asList("id-ann"));
        String ownedRow = (String) new OwnedGameRowRenderer(activity, "me", "profile", 1).invoke(game);
        Matcher hint = Pattern.compile("href=\"(huntportal://connections-send-hint[^\"]*)\"").matcher(ownedRow);
        assertTrue(hint.find());
        assertTrue(open(hint.group(1).replace("&amp;", "&")));
        assertEquals("Send a Private Hint", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
    }

    // --- Pairing ---

    @Test
    public void pairingCreateEndsInItsText() {
        // Any of the three texts passes, since the result depends on identity and backend state.
        assertTrue(open("scavnj://pairing-create"));
        String toast = awaitToast();
        assertTrue(toast.startsWith("Pairing code: ") || toast.equals("Device identity is not ready yet.") || toast.startsWith("Pairing failed: "));
    }

    @Test
    public void pairingRedeemChecksTheCodeThenEndsInItsText() {
        // A code of one space is rejected locally without a request. A full code then goes to the
        // request and ends in one of two texts.
        assertTrue(open("trailfind://pairing-redeem?pairing_code=%20&expected_username=ann"));
        assertEquals("Enter the full pairing code.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertTrue(open("scavnj://pairing-redeem?pairing_code=ABCD1234&expected_username=ann"));
        String toast = awaitToast();
        assertTrue(toast.equals("Device identity is not ready yet.") || toast.startsWith("Pairing failed: "));
    }

    @Test
    public void pairingErrorMessages() {
        // Known reasons map to their own messages, and any other reason is shown after the Pairing
        // failed: prefix.
        assertEquals("Enter the full pairing code.", MainActivity.pairingErrorMessage(activity, "invalid_pairing_code"));
        assertEquals("Device identity is not ready yet.", MainActivity.pairingErrorMessage(activity, "identity_signature_verification_failed"));
        assertEquals("Pairing failed: pairing_failed", MainActivity.pairingErrorMessage(activity, "pairing_failed"));
    }

    // --- Graffiti ---

    @Test
    public void graffitiSendNeedsAWebPage() {
        // No page has been opened, so the handler stops with a toast before sending anything.
        assertTrue(open("scavnj://graffiti-send?usernames=Ann&notify=1"));
        assertEquals("Open a web page first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void graffitiDeleteChecksIdThenEndsInItsText() {
        // An empty id fails at once with a fixed message, while a real id goes to the backend and
        // fails there.
        assertTrue(open("trailhunt://graffiti-delete?id="));
        assertEquals("Graffiti delete failed: missing id.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertTrue(open("trailhunt://graffiti-delete?id=g-1"));
        assertTrue(awaitToast().startsWith("Graffiti delete failed: "));
    }

    @Test
    public void tappingGraffitiBubbleAcknowledgesIt() {
        // The bubble is disabled while the acknowledgement runs, which blocks a second tap, and is
        // enabled again once the failure arrives.
        View bubble = new View(activity);
        TreasureNode node = new TreasureNode("g", 0, 0, 40, false, false, "graffiti", null, null, null, false, true, "g-1", "Hi", "Ann", 0f, bubble);
        bubble.setOnClickListener(new BubbleTapListener(node, activity));
        bubble.performClick();
        assertFalse(bubble.isEnabled());
        assertTrue(awaitToast().startsWith("Graffiti acknowledgement failed: "));
        assertTrue(bubble.isEnabled());
    }

    // --- helpers ---

    private boolean open(String url) {
        // Returns whether the client took over the URL; every custom-scheme link in these tests is
        // expected to return true.
        return client.shouldOverrideUrlLoading(webView, Requests.request(url, true));
    }

    private static String href(String row) {
        // Takes the first href with a letters-only scheme and turns &amp; back into &, since the
        // URL is read from HTML attribute text.
        Matcher matcher = Pattern.compile("href=\"([a-z]+://[^\"]*)\"").matcher(row);
        assertTrue(row, matcher.find());
        return matcher.group(1).replace("&amp;", "&");
    }

    private String lastPage() {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
        // Any other page gives null, so a render elsewhere, or the about:blank load from
        // clearPage, does not end a wait.
        return data != null && PAGE_BASE.equals(data.baseUrl) ? data.data : null;
    }

    private void clearPage() {
        webView.loadDataWithBaseURL("about:blank", "", "text/html", "UTF-8", null);
    }

    private String awaitConnectionsPage() {
        await(() -> lastPage() != null);
        return lastPage();
    }

    private String awaitToast() {
        // Polls until a toast exists; setUp and the resets in each test clear earlier toasts, so
        // this waits for the new one.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
