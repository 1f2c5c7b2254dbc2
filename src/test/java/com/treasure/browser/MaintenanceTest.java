/*
 * Runs end-to-end checks against a fully set-up MainActivity for ad blocking, app updates, the
 * install links, settings toggles, reset, and backup restore. setUp registers the FakeFiles
 * provider under the media authority before building the activity, so the activity's
 * content-resolver calls on that authority reach it from creation on. Tests act through the app's
 * own entry points: toggle buttons, WebView link handling, dialog buttons and activity results.
 * They then inspect shared preferences, toasts, dialogs and WebView shadow state, calling idle()
 * after each step whose effect is posted to the main thread.
 */
package com.treasure.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.Button;

import app.model.ActionClickListener;
import app.model.AdBlockManager;
import app.model.AdBlockUpdateCheck;
import app.model.BubbleShapeRepository;
import app.model.MessageDeleteCallback;
import app.model.SetupTask;
import app.model.UpdateInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/** Ad blocking, app update, install assistant, settings, reset, backup and restore. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
    private MainActivity activity;
    private FakeFiles downloads;

    @Before
    public void setUp() {
        // MediaStore Downloads has no provider under Robolectric; a small in-memory one stands in.
        downloads = FakeFiles.register("media");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs every task queued on the main looper right away; it follows any action whose effect is
     * posted rather than applied inline.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * All the app state checked here lives in private SharedPreferences files looked up by name.
     */
    private SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }


    /**
     * Routes a link through the client the way a tap would, asserts it was consumed, then drains
     * the looper so dialogs, toasts and started activities are in place.
     */
    private void openLink(String url) {
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, Requests.request(url, false)));
        idle();
    }

    /**
     * Depth-first search for the first Button whose text matches exactly. It returns null when
     * nothing matches, so a wrong label surfaces as a NullPointerException at performClick.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls up to 200 rounds of 50 ms, about 10 seconds, draining the looper each round, since the
     * toast arrives from background work; the final assert reports the last toast text if the
     * expected one never appears.
     */
    private static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    // --- Ad blocking ---

    @Test
    public void startLoadsBundledHostsAndCosmeticScript() {
        // No waiting is needed: the bundled hosts, version and cosmetic script are already in
        // place when setup() returns.
        assertTrue(AdBlockManager.loaded);
        assertTrue(AdBlockManager.blockedHosts.domains.contains("doubleclick.net"));
        assertEquals("bundled-1", AdBlockManager.hostsVersion);
        assertTrue(AdBlockManager.cosmeticScript.contains("scavnj-adblock-style"));
    }

    @Test
    public void cachedHostsFromFilesDirLoad() throws Exception {
        // Sixteen hosts-file lines with distinct names, so ruleCount must come out as exactly 16.
        StringBuilder hosts = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            hosts.append("0.0.0.0 tracker").append(i).append(".example.net\n");
        }
        Files.write(new File(activity.getFilesDir(), "adblock_hosts.txt").toPath(), hosts.toString().getBytes(StandardCharsets.UTF_8));
        // The stored rules_version is what hostsVersion must report after the reload, replacing
        // the bundled version; last_check_ms is stamped with the current time.
        prefs("adblock_rules").edit().putString("rules_version", "2024-06").putLong("last_check_ms", System.currentTimeMillis()).commit();
        // Running SetupTask directly must pick up the hosts file written to the files dir above.
        new SetupTask(activity.getApplicationContext(), 0).invoke();
        assertEquals("2024-06", AdBlockManager.hostsVersion);
        assertEquals(16, AdBlockManager.ruleCount);
        assertTrue(AdBlockManager.blockedHosts.domains.contains("tracker3.example.net"));
    }

    @Test
    public void interceptAnswersListedHostAndParentsWith204() {
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        WebResourceResponse blocked = client.shouldInterceptRequest(activity.webView, Requests.request("https://ads.g.doubleclick.net/pixel.js", false));
        assertNotNull(blocked);
        assertEquals(204, blocked.getStatusCode());
        assertNull(client.shouldInterceptRequest(activity.webView, Requests.request("https://example.com/app.js", false)));
    }

    @Test
    public void parseHostsReadsHostsFileLinesAndRules() {
        // Comment lines starting with # or !, the trailing # comment, localhost, and a name with
        // an empty label are all dropped. Leading addresses are skipped, names are lower-cased,
        // and every host on a line is kept. An adblock-style ||host^ rule yields its bare host,
        // and results keep input order.
        List<String> hosts = new ArrayList<>(AdBlockManager.parseHosts(
                "# comment\n127.0.0.1 Ads.Example.com tracker.example.org # trailing\n||pixel.example.net^\n"
                        + "plain.example.io\nlocalhost\n0.0.0.0 bad..host\n! filter comment\n"));
        assertEquals(List.of("ads.example.com", "tracker.example.org", "pixel.example.net", "plain.example.io"), hosts);
    }

    @Test
    public void adBlockToggleFlipsPrefLabelAndReloads() {
        // The count is taken as a baseline, so only the reload from this one click is checked.
        int reloads = shadowOf(activity.webView).getReloadInvocations();
        activity.adBlockToggle.performClick();
        assertFalse(prefs("adblock_rules").getBoolean("enabled", true));
        assertEquals("Ad blocking: Off", activity.adBlockToggle.getText().toString());
        assertEquals(reloads + 1, shadowOf(activity.webView).getReloadInvocations());
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // With blocking off, a host from the bundled list is no longer intercepted.
        assertNull(client.shouldInterceptRequest(activity.webView, Requests.request("https://doubleclick.net/a.js", false)));
        // A second click flips the flag back, showing the label follows the stored flag both ways.
        activity.adBlockToggle.performClick();
        assertEquals("Ad blocking: On", activity.adBlockToggle.getText().toString());
    }

    @Test
    public void updateCheckWaitsThirtyDaysThenStampsAndFailsClosed() throws InterruptedException {
        // Waits out any adblock-refresh thread from setup, so its writes to last_check_ms cannot
        // race the values set below.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("adblock-refresh".equals(thread.getName())) {
                thread.join(); // the start-up check ends first (no network capability yet)
            }
        }
        Context context = activity.getApplicationContext();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Gives the active network internet capability, so the checks below are not skipped for
        // lack of connectivity.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        SharedPreferences rules = prefs("adblock_rules");
        long day = 24L * 60L * 60L * 1000L;
        // Twenty-nine days ago is inside the thirty-day window, so invoke() must leave the stamp
        // untouched.
        long recent = System.currentTimeMillis() - 29L * day;
        rules.edit().putLong("last_check_ms", recent).commit();
        new AdBlockUpdateCheck(context).invoke();
        assertEquals(recent, rules.getLong("last_check_ms", 0L));
        // Thirty-one days ago is outside the window. The check must run and stamp the current time
        // even though it returns false. It must also keep the bundled version and clear
        // updateRunning so later checks are not blocked.
        rules.edit().putLong("last_check_ms", System.currentTimeMillis() - 31L * day).commit();
        long before = System.currentTimeMillis();
        assertFalse(AdBlockManager.checkForUpdate(context, false));
        assertTrue(rules.getLong("last_check_ms", 0L) >= before);
        assertEquals("bundled-1", AdBlockManager.hostsVersion);
        assertFalse(AdBlockManager.updateRunning.get());
    }

    // --- App update and install assistant ---

    @Test
    public void versionCompare() {
        // Versions compare numerically part by part: 10 beats 9 although 1.10 sorts before 1.9 as
        // text, and a missing part counts as 0, so 1.2 equals 1.2.0.
        assertTrue(BubbleShapeRepository.compareVersions("1.10", "1.9") > 0);
        assertEquals(0, BubbleShapeRepository.compareVersions("1.2", "1.2.0"));
        assertTrue(BubbleShapeRepository.compareVersions("1.2", "2.0") < 0);
    }

    @Test
    public void menuCheckForUpdateShowsNoUpdateWhenFetchFails() throws Exception {
        // Called with a null view. The failed fetch must be reported with the no-update toast and
        // still stamp last_check_ms.
        new ActionClickListener(activity, 25).onClick(null);
        waitForToast("You're already on the latest version.");
        assertTrue(prefs("app_update_alerts").getLong("last_check_ms", 0L) > 0L);
    }

    /**
     * Hands a ready UpdateInfo to MessageDeleteCallback with no fetch, then returns the dialog the
     * activity keeps in activeDialog. Each call builds a fresh prompt, so one test can try every
     * button.
     */
    private AlertDialog showUpdatePrompt() {
        UpdateInfo info = new UpdateInfo("9.9.9", "Update available", "Wayfarer 9.9.9 is available.",
                "https://www.wayfarer.example/app.apk", "wayfarer-installer-9.9.9.apk");
        new MessageDeleteCallback(true, activity).invoke(info);
        idle();
        assertTrue(activity.activeDialog.isShowing());
        return activity.activeDialog;
    }

    @Test
    public void updatePromptButtons() {
        View view = shadowOf(showUpdatePrompt()).getView();
        // Skipping stores the offered version in dismissed_version and drops the activeDialog
        // reference.
        findButton(view, "Skip This Version").performClick();
        idle();
        assertEquals("9.9.9", prefs("app_update_alerts").getString("dismissed_version", null));
        assertNull(activity.activeDialog);

        // Remind Me Later also closes the prompt and clears activeDialog.
        findButton(shadowOf(showUpdatePrompt()).getView(), "Remind Me Later").performClick();
        idle();
        assertNull(activity.activeDialog);

        // Show the Steps opens a separate alert, found as the latest AlertDialog rather than
        // through activeDialog.
        findButton(shadowOf(showUpdatePrompt()).getView(), "Show the Steps").performClick();
        idle();
        assertEquals("Install huntportal", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Downloading enqueues exactly one DownloadManager request and records the pending
        // download under the UpdateInfo's file name.
        findButton(shadowOf(showUpdatePrompt()).getView(), "Download Update").performClick();
        idle();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("wayfarer-installer-9.9.9.apk", activity.pendingInstallerDownload.fileName);
    }

    @Test
    public void installAssistantLinks() {
        // Each install link goes through the WebView client, and the started-activity queue is
        // read right after it, so each assertion sees the intent that link produced.
        openLink("scavnj://install-assistant");
        assertTrue(activity.dialog.isShowing());
        findButton(shadowOf(activity.dialog).getView(), "Open Downloads").performClick();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());

        openLink("scavnj://install-check");
        // No download was started in this test, so the check link answers with a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No update download has been started yet."));
        openLink("scavnj://install-open-settings");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The settings intent targets this app alone through a package: data URI built from the
        // package name.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        openLink("scavnj://install-open-downloads");
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
        openLink("scavnj://install-open-download-page");
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().endsWith("/public/html/download.html"));
    }

    // --- Settings ---

    @Test
    public void bubblesToggleFlipsPrefAndLabel() {
        // The expected label depends on the starting state; turning bubbles on in a fresh install
        // shows a count of zero.
        boolean before = activity.isBubblesEnabled();
        activity.bubblesToggle.performClick();
        idle();
        // Using the old value as the default makes this fail unless the click actually wrote the
        // key.
        assertEquals(!before, prefs("browser_bubbles").getBoolean("bubbles_enabled", before));
        assertEquals(before ? "Bubbles: Off" : "Bubbles: On (0 collected)", activity.bubblesToggle.getText().toString());
    }

    // --- Reset ---

    @Test
    public void resetAsksFirstThenClearsAndLoadsStartPage() {
        // Seeds history, rewards, a non-default ad-block flag and a backup bundle, so the test can
        // see each one wiped.
        prefs("browser_history").edit().putString("history_json", "[{\"url\":\"https://a.example/\"}]").commit();
        prefs("reward_codes").edit().putString("rewards_json", "[{\"code\":\"X1\"}]").commit();
        prefs("adblock_rules").edit().putBoolean("enabled", false).commit();
        activity.writeBackupBundle();
        assertNotNull(activity.loadBackupBundle());

        new ActionClickListener(activity, 23).onClick(null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reset local data", shadowOf(confirm).getTitle().toString());
        // Opening the confirmation dialog alone must delete nothing.
        assertTrue(prefs("browser_history").contains("history_json"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // After confirming, every seeded prefs file is empty, the backup bundle is gone, and the
        // start page asset is loaded.
        assertTrue(prefs("browser_history").getAll().isEmpty());
        assertTrue(prefs("reward_codes").getAll().isEmpty());
        assertTrue(prefs("adblock_rules").getAll().isEmpty());
        assertNull(activity.loadBackupBundle());
        assertEquals("file:///android_asset/start.html", shadowOf(activity.webView).getLastLoadedUrl());
        // The back stack goes once the start page has loaded; cleared earlier, a device keeps the page shown then.
        assertFalse(shadowOf(activity.webView).wasClearHistoryCalled());
        // onPageFinished is called by hand for the start page; history must be cleared only after
        // this call.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "file:///android_asset/start.html");
        assertTrue(shadowOf(activity.webView).wasClearHistoryCalled());
        assertEquals("Local scavnj data and backups were deleted from this device", ShadowToast.getTextOfLatestToast());
        // The label reads On again because the emptied adblock_rules file falls back to the
        // enabled default.
        assertEquals("Ad blocking: On", activity.adBlockToggle.getText().toString());
    }

    // --- Backup and restore ---

    @Test
    public void restorePromptDeclineAndCancel() {
        activity.showRestorePrompt();
        // Declining must record restore_prompt_shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(prefs("restore_state").getBoolean("restore_prompt_shown", false));

        // Clearing restore_state makes the prompt available again for the accept path.
        prefs("restore_state").edit().clear().commit();
        activity.showRestorePrompt();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Canceling the folder picker must end with the cancel toast.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Restore canceled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupBundleRoundTripThroughRestoreFolder() throws Exception {
        prefs("browser_history").edit().putString("history_json", "[{\"url\":\"https://a.example/\",\"title\":\"A\"}]").commit();
        prefs("reward_codes").edit().putString("rewards_json", "[{\"code\":\"GOLD1\"}]").commit();
        prefs("adblock_rules").edit().putBoolean("enabled", false).commit();
        // The bundle is written from the prefs seeded above and read back to check its fields.
        activity.writeBackupBundle();
        JSONObject bundle = activity.loadBackupBundle();
        assertEquals("GOLD1", bundle.getJSONArray("rewards").getJSONObject(0).getString("code"));
        assertEquals(1, bundle.getJSONArray("history").length());
        assertFalse(bundle.getJSONObject("local_settings").getBoolean("adblock_enabled"));
        // The bundle carries rewards, history, local settings with the ad-block flag, and a
        // positive saved_at stamp.
        assertTrue(bundle.getLong("saved_at") > 0L);

        // The user reinstalls: local data is gone, and the bundle sits in a folder they pick.
        for (String name : new String[]{"browser_history", "reward_codes", "adblock_rules"}) {
            prefs(name).edit().clear().commit();
        }
        // A second provider, under a documents authority, serves the folder the user picks.
        FakeFiles folder = FakeFiles.register("test.documents");
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.documents", "backups");
        // The newer bundle holds GOLD1 and the older one only OLD1, so the GOLD1 check below
        // proves the newer file was read. notes.txt is the newest entry but is not a backup
        // bundle.
        JSONObject older = new JSONObject(bundle.toString())
                .put("rewards", new JSONArray().put(new JSONObject().put("code", "OLD1")));
        folder.add(tree, "scavnj_backup_bundle.json", 2000L, bundle.toString());
        folder.add(tree, "scavnj_backup_bundle (1).json", 1000L, older.toString());
        folder.add(tree, "notes.txt", 3000L, "not a backup");

        activity.showRestorePrompt();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker returns the tree URI, which the restore then reads through the provider.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        idle();
        // The picked tree URI is persisted, every seeded value comes back, and the toggle label
        // follows the restored ad-block flag.
        assertEquals(tree.toString(), prefs("restore_state").getString("restore_tree_uri", null));
        assertEquals("Backup restored", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs("reward_codes").getString("rewards_json", "").contains("GOLD1"));
        assertTrue(prefs("browser_history").getString("history_json", "").contains("a.example"));
        assertFalse(prefs("adblock_rules").getBoolean("enabled", true));
        assertEquals("Ad blocking: Off", activity.adBlockToggle.getText().toString());
    }

    /**
     * In-memory stand-in for a content provider holding files (MediaStore Downloads or a documents
     * tree). Rows live in a list; file contents go through ShadowContentResolver's stream registry.
     */
    public static class FakeFiles extends ContentProvider {
        /**
         * Rows keyed by id in insertion order, which is also the order query returns them.
         */
        final Map<Long, ContentValues> rows = new LinkedHashMap<>();
        /**
         * File bytes per document URI, filled directly by add or when a stream opened for writing
         * is closed.
         */
        final Map<Uri, byte[]> contents = new HashMap<>();

        /**
         * Registers a new instance through Robolectric's shadow resolver, so every URI with that
         * authority is served by it.
         */
        static FakeFiles register(String authority) {
            FakeFiles provider = new FakeFiles();
            ShadowContentResolver.registerProviderInternal(authority, provider);
            return provider;
        }

        /**
         * date_modified is stored in seconds, e.g. 2000 ms becomes 2; insert then derives
         * last_modified back as 2000 ms.
         */
        void add(Uri tree, String name, long modifiedMs, String text) {
            ContentValues values = new ContentValues();
            values.put("_display_name", name);
            values.put("date_modified", modifiedMs / 1000L);
            contents.put(insert(tree, values), text.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public Uri insert(Uri base, ContentValues values) {
            // The id is the current row count plus one, so the first row gets 1.
            long id = rows.size() + 1;
            ContentValues row = new ContentValues(values);
            row.put("_id", id);
            // Both the media-style _id and the documents-style document_id are set, so queries of
            // either kind find an id.
            row.put("document_id", String.valueOf(id));
            if (!row.containsKey("date_modified")) {
                row.put("date_modified", System.currentTimeMillis() / 1000L);
            }
            // last_modified mirrors date_modified in milliseconds.
            row.put("last_modified", row.getAsLong("date_modified") * 1000L);
            rows.put(id, row);
            // A base whose path starts with /tree/ gets a document URI inside that tree; any other
            // base gets the id appended.
            Uri uri = base.getPath().startsWith("/tree/")
                    ? DocumentsContract.buildDocumentUriUsingTree(base, String.valueOf(id)) : ContentUris.withAppendedId(base, id);
            ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
            // Writes collect in memory and are saved only on close, so a writer that never closes
            // leaves the earlier bytes in place.
            resolver.registerOutputStreamSupplier(uri, () -> new ByteArrayOutputStream() {
                @Override
                public void close() {
                    contents.put(uri, toByteArray());
                }
            });
            // Reads return the latest saved bytes, or an empty stream when nothing was written
            // yet.
            resolver.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(contents.getOrDefault(uri, new byte[0])));
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI, selection, arguments and sort order are ignored: every row comes back, with
            // null for any requested column the row lacks. A null projection throws at
            // projection.length.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows.values()) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Removes the row whose id ends the URI; its contents and stream suppliers stay
            // registered.
            return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the JSON MIME type.
            return "application/json";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }
    }
}
