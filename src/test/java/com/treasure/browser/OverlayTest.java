/*
 * Exercises the treasure overlay drawn over pages: the decorative bubbles and claimable egg built
 * from a page-check result, bubble collection with its saved score, the motion and escape of the
 * double_hole shape, the pop sound and popup, the shape-of-the-day fallback, saved rewards and
 * their links, and the PDF viewer. The first group drives the activity's jobs end to end through
 * page-load callbacks, links and clicks on overlay views; the second calls the static helpers
 * those jobs rely on. showPlan feeds renderPageCheck a result as the probe would, and idle
 * advances the main looper's clock so fades and delayed rechecks run. Background network work
 * fails, so the tests assert on the fallback outcomes.
 */
package com.treasure.browser;

import static com.treasure.browser.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.model.ActionClickListener;
import app.model.CardRenderer;
import app.model.HolidayIconDrawable;
import app.model.BubbleMotionState;
import app.model.GraffitiMarker;
import app.model.OverlayMarker;
import app.model.OverlayPlan;
import app.model.PageCheckResult;
import app.model.PageMatch;
import app.model.RewardCode;
import app.model.ShowRequest;
import app.model.ThemeColorCallback;
import app.model.TreasureNode;
import app.work.scheduling.TaskRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Treasure overlay, bubbles, sounds, eggs, shape of the day, rewards and the PDF viewer. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    /**
     * The one page URL used by page checks, restart keys and showPlan.
     */
    private static final String PAGE = "https://www.example.org/hunt/";
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.webView;
        // Later tests call this client directly instead of loading real pages.
        client = shadowOf(webView).getWebViewClient();
        // The shape-of-the-day fetch (started by onCreate) fails closed; let its result land first.
        await(() -> !activity.bubbleShapeLoading);
    }

    // Jobs, through the activity

    @Test
    public void pageLoadInjectsOverlayJsAndDrawsDecorativeBubblesWithoutAServerMatch() throws Exception {
        // Page started, then finished, as a real load would report them; the finish injects the
        // overlay script and starts the page check.
        loadPage(PAGE);
        await(() -> bubbleViews().size() > 0);
        // With no server match there is no current page and no egg, yet at least three decorative
        // bubbles are still drawn.
        assertNull(activity.currentPage);
        assertFalse(activity.eggClaimable);
        assertTrue(bubbleViews().size() >= 3);
        // The colour query needs overlay.js, which ships as an asset.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("scavnjOverlay.themeColors()"));
        // Reading the asset confirms that the object the colour query calls is defined there.
        try (InputStream in = activity.getAssets().open("overlay.js")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("window.scavnjOverlay"));
        }
    }

    @Test
    public void bubblesOffDrawsNone() throws Exception {
        // The preference is written before the load, so the plan is built but has no markers.
        activity.getSharedPreferences("browser_bubbles", 0).edit().putBoolean("bubbles_enabled", false).apply();
        loadPage(PAGE);
        await(() -> activity.currentOverlayPlan != null);
        // Gives any delayed drawing 100 ms to appear before counting views.
        idle(100);
        assertTrue(activity.currentOverlayPlan.markers.isEmpty());
        assertEquals(0, activity.treasureLayer.getChildCount());
    }

    @Test
    public void themeColorsRecolourTheBubblesOnce() {
        showPlan(null);
        int count = activity.currentOverlayPlan.markers.size();
        // The value is what evaluateJavascript hands back: a quoted JSON string holding an escaped
        // array of two colours. One colour is picked and applied to the existing markers, which
        // must stay the same in number.
        new ThemeColorCallback(activity, PAGE).onReceiveValue("\"[\\\"#ff0000\\\",\\\"#0000ff\\\"]\"");
        Integer colour = activity.bubbleColor;
        assertNotNull(colour);
        assertEquals(count, activity.currentOverlayPlan.markers.size());
        for (Object item : activity.currentOverlayPlan.markers) {
            assertEquals(colour, ((OverlayMarker) item).bubbleColor);
        }
    }

    @Test
    public void collectingABubbleScoresSavesFadesAndShowsProgress() {
        // Heart is set so the first bubble is collected; the default double_hole shape escapes
        // when clicked instead, as a later test shows.
        activity.bubbleShapeId = "heart";
        showPlan(null);
        View bubble = bubbleViews().get(0);
        int before = activity.bubbleScore;
        bubble.performClick();
        // The second click on the same bubble must not score again, so the score rises by exactly
        // one.
        bubble.performClick();
        assertEquals(before + 1, activity.bubbleScore);
        assertEquals(before + 1, activity.getSharedPreferences("bubble_score", 0).getInt("bubble_score_count", -1));
        assertEquals(View.VISIBLE, activity.treasurePopup.getVisibility());
        // After 400 ms the fade has finished and the bubble view has been removed from the layer.
        idle(400);
        assertNull(bubble.getParent());
        // The toggle label carries the saved count.
        assertEquals("Bubbles: On (" + (before + 1) + " collected)", activity.bubblesToggle.getText().toString());
    }

    @Test
    public void bubbleScoreSurvivesARestart() {
        showPlan(null);
        bubbleViews().get(0).performClick();
        int score = activity.bubbleScore;
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second activity reads the score from preferences.
        assertEquals(score, again.bubbleScore);
    }

    @Test
    public void theDoubleHoleShapeEscapesOffScreen() throws Exception {
        activity.bubbleShapeId = "double_hole";
        showPlan(null);
        TreasureNode node = activity.treasureNodes.get(0);
        assertTrue(MainActivity.isDoubleHole(node));
        // A planned double_hole bubble gets a motion state keyed by its node id.
        assertNotNull(activity.bubbleMotions.get(node.id));
        node.view.performClick();
        assertTrue(activity.bubbleEscapes.containsKey(node.id));
        // Clicking moves the node from the motion map to the escape map.
        assertFalse(activity.bubbleMotions.containsKey(node.id));
        // Sleeps in real time past durationMs, with a 50 ms margin, before the next placement
        // pass.
        Thread.sleep(activity.bubbleEscapes.get(node.id).durationMs + 50);
        activity.placeTreasures(activity.pageScale, 0, 0);
        assertNull(node.view.getParent());
        // That pass finds the escape finished and removes both the view and the escape entry.
        assertFalse(activity.bubbleEscapes.containsKey(node.id));
    }

    @Test
    public void poppingPlaysTheSoundOnceLoaded() {
        showPlan(null);
        // Loading is simulated first; the assertion shows soundLoaded is set when the load
        // completes.
        shadowOf(activity.soundPool).notifyResourceLoaded(R.raw.bubble_pop, true);
        assertTrue(activity.soundLoaded);
        bubbleViews().get(0).performClick();
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.bubble_pop));
    }

    @Test
    public void tappingTheEggTriesTheClaimAndFallsBackToProgress() throws Exception {
        // A server match with an existing_dot makes the egg claimable.
        showPlan(new PageMatch("tok-1", 0.5f, 0.5f, "existing_dot", null, null, 1f, null, 40, null));
        assertTrue(activity.eggClaimable);
        View egg = null;
        for (TreasureNode node : activity.treasureNodes) {
            if (node.isEgg) {
                egg = node.view;
            }
        }
        assertNotNull(egg);
        egg.performClick();
        // The claim is signed with the blanked algorithm, so it fails and the tap shows progress.
        await(() -> activity.treasurePopup.getVisibility() == View.VISIBLE);
        assertEquals("Bubble collected!", activity.popupTitle.getText().toString());
    }

    @Test
    public void treasurePopupButtonsRunTheirActionAndClose() {
        activity.showTreasureProgress("Nearly there");
        assertEquals("Nearly there", activity.popupMessage.getText().toString());
        boolean[] ran = {false};
        // The action is a Kotlin function type, so the lambda must return Unit.
        activity.primaryAction = () -> {
            ran[0] = true;
            return kotlin.Unit.INSTANCE;
        };
        activity.popupPrimaryAction.performClick();
        assertTrue(ran[0]);
        // Running the primary action also closes the popup.
        assertEquals(View.GONE, activity.treasurePopup.getVisibility());
    }

    @Test
    public void shapeOfTheDayFailsClosedToTheDefaultShape() throws Exception {
        await(() -> !activity.bubbleShapeLoading);
        // With the fetch failed, the default is kept: double_hole with an escape speed scale of
        // 36.
        assertEquals("double_hole", activity.bubbleShapeId);
        assertEquals(36.0f, activity.escapeSpeedScale, 0f);
        // Today's local date is still recorded as the last check.
        assertEquals(LocalDate.now().toString(),
                activity.getSharedPreferences("bubble_shape_of_day", 0).getString("last_check_local_date", ""));
    }

    @Test
    public void rewardsPageListsSavedRewardsOrTheEmptyState() throws Exception {
        new ActionClickListener(activity, 12).onClick(null);
        // Action 12 opens the rewards page.
        assertTrue(lastPage().contains("No rewards yet"));
        saveRewards(reward("AB-12", "https://files.example/t.pdf"));
        // The refresh link re-renders the page from the rewards stored since.
        assertTrue(client.shouldOverrideUrlLoading(webView, Requests.request("scavnj://rewards-refresh", true)));
        assertTrue(lastPage().contains("AB-12"));
    }

    @Test
    public void rewardLinksOpenCopyDeleteAndOfferThePdf() throws Exception {
        saveRewards(reward("AB-12", "https://files.example/t.pdf"), reward("ZZ-9", ""));
        // Codes are compared in alphanumeric upper case, so ab12 finds AB-12; the page and the
        // clipboard still use the stored form.
        client.shouldOverrideUrlLoading(webView, Requests.request("scavnj://rewards-open?code=ab12", true));
        assertTrue(lastPage().contains("rewards-download-pdf?code=AB-12"));
        client.shouldOverrideUrlLoading(webView, Requests.request("scavnj://rewards-copy?code=ab12", true));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AB-12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        client.shouldOverrideUrlLoading(webView, Requests.request("scavnj://rewards-download-pdf?code=AB-12", true));
        // A reward with a PDF URL offers the file in a dialog with this title.
        assertEquals("Treasure PDF", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Delete also matches loosely and removes only the matching entry.
        client.shouldOverrideUrlLoading(webView, Requests.request("scavnj://rewards-delete?code=ab-12", true));
        JSONArray left = activity.loadRewardsJson();
        assertEquals(1, left.length());
        assertEquals("ZZ-9", left.getJSONObject(0).getString("code"));
    }

    @Test
    public void pdfOpenShowsTheViewerAndReportsAFailedDownload() throws Exception {
        // The .invalid host cannot resolve, so the download always fails.
        activity.showPdfDialog("https://files.invalid/treasure.pdf", "A map.");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Confirming the dialog opens the viewer panel and remembers the URL before the download
        // finishes.
        assertEquals(View.VISIBLE, activity.pdfViewerPanel.getVisibility());
        assertEquals("https://files.invalid/treasure.pdf", activity.activePdfUrl);
        await(() -> activity.pdfViewerStatus.getText().toString().startsWith("Unable to open this PDF"));
        // Action 6 closes the viewer and forgets the URL.
        new ActionClickListener(activity, 6).onClick(null);
        assertEquals(View.GONE, activity.pdfViewerPanel.getVisibility());
        assertNull(activity.activePdfUrl);
    }

    @Test
    public void aBadPdfFileShowsUnableToRender() throws Exception {
        File bad = new File(activity.getCacheDir(), "bad.pdf");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            // Bytes that are not a PDF, so the renderer cannot open the file.
            out.write("not a pdf".getBytes(StandardCharsets.UTF_8));
        }
        // The active URL matches the URL the task is given.
        activity.activePdfUrl = "https://files.example/bad.pdf";
        new TaskRunnable(activity, "https://files.example/bad.pdf", bad, "bad.pdf", 2).run();
        // Rendering fails and no renderer is kept open.
        assertTrue(activity.pdfViewerStatus.getText().toString().startsWith("Unable to render this PDF"));
        assertNull(activity.pdfRenderer);
    }

    @Test
    public void aRewardFoundOnAPageWithATreasurePdfKeepsThePdf() throws Exception {
        // The page match carries a treasure PDF URL.
        showPlan(new PageMatch("tok", 0.5f, 0.5f, "existing_dot", null, null, 1f, "https://files.example/map.pdf", 30, null));
        RewardCode code = new RewardCode("PDF-1", "Gold", "Hunt", "c", "today", 1L, null, null, "", "");
        // Showing a reward found on that page saves it together with the PDF URL and mentions the
        // attachment in the dialog.
        new CardRenderer(activity, 4).invoke(new ShowRequest(code, null));
        idle(0);
        assertEquals("https://files.example/map.pdf", activity.findEntryByCode("PDF-1").getString("treasure_pdf_url"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("A treasure PDF is also attached"));
    }

    // Rules the jobs rest on

    @Test
    public void bubbleIconDrawsWithTheAlphaItWasGiven() {
        HolidayIconDrawable icon = new HolidayIconDrawable("star", 0xFF3366CC);
        icon.setBounds(0, 0, 40, 40);
        icon.setAlpha(100);
        icon.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        // The alpha set before drawing must reach both the fill and the stroke paint.
        assertEquals(100, icon.fillPaint.getAlpha());
        assertEquals(100, icon.strokePaint.getAlpha());
    }

    @Test
    public void overlayPlanHasTheEggTheGraffitiAndDecorativeBubbles() {
        PageMatch match = new PageMatch("tok", 0.3f, 0.6f, "existing_dot", null, null, 1f, null, 30, null);
        List<GraffitiMarker> graffiti = Collections.singletonList(
                new GraffitiMarker("g1", "ann", "Hello", 0.2f, 0.4f, 1L, false, false));
        // Bubbles off: exactly two markers, the egg first at the match's x fraction of 0.3, then
        // the graffiti.
        OverlayPlan plain = MainActivity.buildOverlayPlanWithDefaults(activity, PAGE, match, graffiti, false, null, 0);
        assertEquals(2, plain.markers.size());
        OverlayMarker egg = (OverlayMarker) plain.markers.get(0);
        assertTrue(egg.isEgg);
        assertEquals(0.3f, egg.xFraction, 0f);
        assertTrue(((OverlayMarker) plain.markers.get(1)).isGraffiti);
        // Bubbles on with no match or graffiti: every marker is a decorative bubble with the given
        // colour and the activity's current shape.
        OverlayPlan withBubbles = MainActivity.buildOverlayPlanWithDefaults(activity, PAGE, null, null, true, 0xFF00FF00, 4);
        assertTrue(withBubbles.markers.size() >= 3);
        for (Object item : withBubbles.markers) {
            OverlayMarker bubble = (OverlayMarker) item;
            assertTrue(bubble.isDecorativeBubble);
            assertEquals(Integer.valueOf(0xFF00FF00), bubble.bubbleColor);
            assertEquals(activity.bubbleShapeId, bubble.bubbleShapeId);
        }
    }

    @Test
    public void restartKeysIgnoreFragmentCaseAndTrailingSlash() {
        // Host case, fragment, trailing slash, and title spacing and case do not change the keys;
        // the third argument does.
        List<String> keys = MainActivity.buildRestartKeys("https://WWW.Example.org/hunt/#top", " Treasure Page ", "r2");
        assertEquals(MainActivity.buildRestartKeys("https://www.example.org/hunt", "treasure page", "r2"), keys);
        assertEquals(2, keys.size());
        assertNotEquals(keys, MainActivity.buildRestartKeys("https://www.example.org/hunt", "treasure page", "r3"));
        // A blank URL produces no keys at all.
        assertTrue(MainActivity.buildRestartKeys(" ", "t", null).isEmpty());
    }

    @Test
    public void aClaimedPageShowsNoEgg() {
        // Keys built the way the activity builds them, stored as already claimed for PAGE and its
        // title.
        JSONArray claimed = new JSONArray(MainActivity.buildRestartKeys(PAGE, "Hunt", null));
        activity.getSharedPreferences("claimed_page_state", 0).edit().putString("claimed_page_keys_json", claimed.toString()).apply();
        activity.currentUrl = PAGE;
        PageMatch match = new PageMatch("tok", 0.5f, 0.5f, "existing_dot", null, null, 1f, null, 30, null);
        // The claimed page gets neither a current page nor a claimable egg, even with a server
        // match.
        MainActivity.renderPageCheck(activity, PAGE, "Hunt", new PageCheckResult(match, Collections.emptyList(), false, null, null));
        assertNull(activity.currentPage);
        assertFalse(activity.eggClaimable);
    }

    @Test
    public void theServerAskedRecheckRendersWhileTheUrlIsUnchanged() throws Exception {
        activity.currentUrl = PAGE;
        // The server asks for a recheck, stamped with the current time in seconds.
        PageCheckResult first = new PageCheckResult(null, Collections.emptyList(), true, System.currentTimeMillis() / 1000L, null);
        MainActivity.renderPageCheck(activity, PAGE, "Hunt", first);
        // Only the title changes; the URL stays as it was.
        activity.updateCurrentTab(null, "Hunt, renamed");
        // Five seconds of looper time let the delayed recheck fire; its result must replace the
        // first one.
        idle(5000);
        await(() -> activity.lastPageCheck != first);
        // The context keeps the title the recheck was requested with.
        assertEquals("Hunt", activity.currentPageContext);
    }

    @Test
    public void motionStateWandersWithinItsRangeAtTheScaledSpeed() throws Exception {
        activity.bubbleShapeId = "double_hole";
        // A speed scale of 2 halves the scaled segment duration.
        activity.motionSpeedScale = 2f;
        showPlan(null);
        TreasureNode node = activity.treasureNodes.get(0);
        BubbleMotionState motion = activity.motionStateFor(node);
        assertEquals(2f, motion.speedScale, 0f);
        assertEquals(motion.segmentDurationMs / 2, activity.getScaledDuration(motion));
        // The wander range is 24 dp scaled by the motion's distance factor.
        float range = activity.dpToPx(24) * motion.distanceScale;
        for (int i = 0; i < 5; i++) {
            Thread.sleep(30);
            // Five placement passes 30 ms apart must keep both offsets inside the range.
            activity.placeTreasures(1f, 0, 0);
            assertTrue(Math.abs(motion.currentOffsetX) <= range && Math.abs(motion.currentOffsetY) <= range);
        }
        node.collected = true;
        TreasureNode other = new TreasureNode("x", 1, 1, 10, false, false, "existing_dot", null, null, "heart", true,
                false, null, null, null, 0f, new View(activity));
        // A collected node has no motion state, and neither does a node that was never planned.
        assertNull(activity.motionStateFor(other));
    }

    @Test
    public void pdfPageIndexStaysInBounds() {
        // With no document open, indexes out of range leave the page at 0 and the navigation
        // buttons disabled or absent.
        activity.showPdfPage(-3);
        activity.showPdfPage(99);
        assertEquals(0, activity.currentPdfPageIndex);
        assertFalse(activity.pdfPreviousButton == null ? false : activity.pdfPreviousButton.isEnabled());
        assertFalse(activity.pdfNextButton == null ? false : activity.pdfNextButton.isEnabled());
    }

    @Test
    public void rewardCodesMatchIgnoringCaseAndPunctuation() throws Exception {
        // Anything that is not a letter or digit is dropped and the rest is upper-cased: "ab-12
        // c!" becomes "AB12C".
        assertEquals("AB12C", MainActivity.toAlphanumericUpper("ab-12 c!"));
        saveRewards(reward("AB-12", ""));
        assertNotNull(activity.findEntryByCode("ab 12"));
        assertNull(activity.findEntryByCode("ab-13"));
        JSONObject expired = reward("OLD", "").put("expires_ts", 1000L);
        // An expires_ts of 1000 lies far in the past; the reward helper's 0 counts as active.
        assertEquals("Expired", MainActivity.couponStatus(expired));
        assertEquals("Active", MainActivity.couponStatus(reward("NEW", "")));
    }

    // Helpers

    private void loadPage(String url) {
        // Reports a page start and then a finish, as the WebView does for a load.
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
    }

    /** Shows the overlay of PAGE for a page-check result with the given match, as the probe would. */
    private void showPlan(PageMatch match) {
        activity.currentUrl = PAGE;
        // Prepares the overlay for PAGE before the result arrives.
        activity.maybeShowTreasure(PAGE);
        MainActivity.renderPageCheck(activity, PAGE, "Hunt", new PageCheckResult(match, Collections.emptyList(), false, null, null));
        // Runs the posted work so the treasure nodes and their views exist before the assertion.
        idle(0);
        assertFalse(activity.treasureNodes.isEmpty());
    }

    private List<View> bubbleViews() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < activity.treasureLayer.getChildCount(); i++) {
            View child = activity.treasureLayer.getChildAt(i);
            // Bubbles are recognised by their "Bubble" content description.
            if ("Bubble".contentEquals(child.getContentDescription())) {
                views.add(child);
            }
        }
        return views;
    }

    private String lastPage() {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private void saveRewards(JSONObject... rewards) {
        JSONArray array = new JSONArray();
        for (JSONObject reward : rewards) {
            array.put(reward);
        }
        // Written to the same preferences key that loadRewardsJson and findEntryByCode read.
        activity.getSharedPreferences("reward_codes", 0).edit().putString("rewards_json", array.toString()).apply();
    }

    private static JSONObject reward(String code, String pdfUrl) throws Exception {
        // expires_ts 0 and the given PDF URL; an empty URL means no PDF is attached.
        return new JSONObject().put("code", code).put("reward_title", "Gold").put("game_title", "Hunt")
                .put("issued_at", "today").put("expires_ts", 0L).put("treasure_pdf_url", pdfUrl);
    }

    private static void idle(long millis) {
        // Moves the looper's fake clock forward and runs the tasks then due; 0 runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

}
