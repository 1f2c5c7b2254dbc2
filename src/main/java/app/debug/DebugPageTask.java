/*
 * Dispatches one of several jobs, chosen by an integer kind, on an owner and payload fixed at
 * construction, with invoke as the single entry point that casts its argument per kind. Kind 0
 * runs a bound SQL statement on the database handed in. Kinds 2 and 4 wrap a step result, the
 * activity and the payload in a UiRunnable posted with runOnUiThread. Kind 3 gathers state from
 * the main activity, the API client's developer snapshot, the ad-block manager, cached messages,
 * backup files and the inspected page, stores report fields on the activity, and loads a generated
 * HTML page into its WebView. Other kinds forward the inbox result to a callback on the UI thread.
 */
package app.debug;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.webkit.WebView;

import com.treasure.browser.MainActivity;

import app.model.AdBlockManager;
import app.model.BackupDiscoveryItem;
import app.model.BackupDiscoverySnapshot;
import app.model.CardRenderer;
import app.model.DebugSnapshot;
import app.model.DeveloperSnapshot;
import app.model.DeviceDiagnosticsSnapshot;
import app.model.DownloadBackupEntry;
import app.model.GraffitiAckResult;
import app.model.ApiClient;
import app.model.InboxMessage;
import app.model.MessageInbox;
import app.model.InspectablePageState;
import hunt.ListResult;
import app.model.OverlayMarker;
import app.model.OverlayPlan;
import app.model.PageCheckResult;
import app.model.PageDebugInfo;
import app.model.PageMatch;
import app.model.PageProbeDebugInfo;
import app.model.TreasureNode;
import app.model.UiRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

/**
 * Extends the Kotlin Lambda base and implements Function1, so an instance can be passed wherever a
 * one-argument Kotlin function is expected, and invoke is what the caller runs with the step's
 * result.
 */
public final class DebugPageTask extends Lambda implements Function1 {
    /**
     * Selects the branch in invoke and in both helper methods. It is final and set once, so each
     * instance always does the same job.
     */
    public final int kind;
    /**
     * Meaning depends on kind: the SQL text for kind 0 and the MainActivity for kinds 2, 3, 4 and
     * the forwarding kinds. A wrong type here shows up as a ClassCastException only when invoke
     * runs.
     */
    public final Object owner;
    /**
     * Meaning depends on kind: bind arguments (Object[]) for kind 0, a TreasureNode for kind 2, a
     * fallback InspectablePageState for kind 3, a list of install IDs for kind 4, and a Function1
     * callback for the forwarding kinds.
     */
    public final Object payload;

    /**
     * Takes the owner first and the kind second, so callers must follow this order even though the
     * fields are listed with kind first.
     */
    public DebugPageTask(Object owner, int kind, Object payload) {
        // The arity passed to Lambda is 1, matching the single argument that invoke receives.
        super(1);
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Returns null after a kind 0 statement runs. That value is what invoke returns for database
     * kinds, so the caller gets no Unit from this path.
     */
    public final Object runDatabaseAction(SQLiteDatabase sqlDatabase) {
        switch (this.kind) {
            case 0:
                // The database must be non-null. It is checked before any use of it.
                Intrinsics.checkNotNullParameter(sqlDatabase, "db");
                // Casts owner to String and payload to Object[] and hands both to execSQL, which
                // binds the array to the statement's placeholders. A mismatch between placeholder
                // count and array length fails inside SQLite and is not caught here.
                sqlDatabase.execSQL((String) this.owner, (Object[]) this.payload);
                return null;
            default: {
                Intrinsics.checkNotNullParameter(sqlDatabase, "db");
                Object target = this.owner;
                target.getClass();
                sqlDatabase.rawQuery(null, null);
                target.getClass();
                throw null;
            }
        }
    }

    /**
     * For kind 3, builds the whole developer page from live state and loads it into the activity's
     * WebView, and stores the derived report fields on the activity. For any other kind it only
     * forwards the result to the callback held in payload. The kind 3 branch touches the WebView
     * directly, so it must run on the WebView's thread.
     */
    public final void buildDebugPage(MessageInbox result) {
        // Kept separate from the parameter so that a null result can be replaced by a cached or
        // placeholder inbox while the parameter still says whether a fresh one arrived.
        MessageInbox inboxResult = result;
        switch (this.kind) {
            case 3: {
                MainActivity mainActivity = (MainActivity) this.owner;
                // A page state built now wins, and the one captured at construction is the
                // fallback. Both may be null, and every page row below then shows a placeholder or
                // the no_browser_page_captured reason.
                InspectablePageState pageState = mainActivity.buildPageState();
                if (pageState == null) {
                    pageState = (InspectablePageState) this.payload;
                }
                // One shared empty list serves as the placeholder inbox's message list, the pre-Q
                // backup file list and the default marker list, so none of them is ever null.
                List emptyItems = CollectionsKt.emptyList();
                // A null result falls back first to the activity's last inbox and then to a
                // placeholder with status not_loaded, zero unread and every ready flag false.
                // Because that status is not "ok", the health summary reports failing probes and
                // the messaging card gets the warn class.
                if (result == null) {
                    inboxResult = mainActivity.lastInbox;
                    if (inboxResult == null) {
                        inboxResult = new MessageInbox(0, emptyItems, "not_loaded", "messages_not_checked_yet", false, false,
                                false, false, false);
                    }
                }
                // One snapshot is read here and used for every identity, enrollment, request and
                // clock row, so all of them describe the same moment.
                DeveloperSnapshot currentState = ApiClient.currentState();
                // The ad-block manager's context may be null before it is set up; the last-check
                // time then reads 0 instead of touching preferences.
                Context context = AdBlockManager.appContext;
                SharedPreferences adBlockPrefs;
                if (context != null) {
                    adBlockPrefs = context.getSharedPreferences("adblock_rules", Context.MODE_PRIVATE);
                } else {
                    adBlockPrefs = null;
                }
                // Copies the ad-block manager's static fields into one value. The update-running
                // flag is read with get, as an atomic value, at this instant only.
                DebugSnapshot adBlockSnapshot = new DebugSnapshot(AdBlockManager.isEnabled(), AdBlockManager.loaded,
                        AdBlockManager.hostsVersion, AdBlockManager.ruleCount,
                        adBlockPrefs != null ? adBlockPrefs.getLong("last_check_ms", 0L) : 0L,
                        AdBlockManager.updateRunning.get());
                // Built once and used twice, for the report text and for the device cards joined
                // further down.
                DeviceDiagnosticsSnapshot deviceReport = mainActivity.buildDeviceReport();
                PackageInfo packageInfo = null;
                // Any failure to read this package's info is swallowed. The page still renders,
                // with the Unknown label as version name and 0 as version code.
                try {
                    packageInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
                } catch (Exception unused) {
                    // package info stays null and the version falls back to defaults
                }
                String versionName;
                if (packageInfo != null) {
                    versionName = packageInfo.versionName;
                } else {
                    versionName = null;
                }
                // Held in a variable because it serves again later as the fallback for a null
                // Android release string.
                String unknownLabel = "Unknown";
                if (versionName == null) {
                    versionName = "Unknown";
                }
                // From Android P the long version code is read; below P the int versionCode field
                // is used. With no package info the value is 0, which shows as "Unknown (0)" in
                // the Version row.
                long versionCode = packageInfo != null
                        ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode
                        : 0L;
                // The same array feeds both the total and the unread count below, so the two rows
                // always describe one snapshot of the cache.
                JSONArray cachedMessages = mainActivity.loadMessagesJson();
                // Sizes of the activity's bookmark, history and reward collections, shown as plain
                // numbers and also passed into the report text.
                int bookmarkCount = mainActivity.getBookmarks().size();
                int historyCount = mainActivity.loadHistory().size();
                int rewardCount = mainActivity.getRewardCodes().size();
                // cachedMessageCount counts every cached entry, including deleted ones and entries
                // that are not JSON objects. The loop below counts only objects with neither
                // deleted_ts nor read_ts above 0; a missing field counts as 0, that is unread. For
                // three entries, one read and one deleted, cachedMessageCount is 3 and unreadCached
                // is 1.
                int cachedMessageCount = cachedMessages.length();
                int cachedMessagesLength = cachedMessages.length();
                int unreadCached = 0;
                for (int index = 0; index < cachedMessagesLength; index++) {
                    JSONObject cachedMessage = cachedMessages.optJSONObject(index);
                    if (cachedMessage != null && cachedMessage.optLong("deleted_ts", 0L) <= 0L
                            && cachedMessage.optLong("read_ts", 0L) <= 0L) {
                        unreadCached++;
                    }
                }
                // May be null when no bundle is found. Every bundle-derived value below checks for
                // null and uses false, 0, null or "" in that case.
                JSONObject backupBundle = mainActivity.loadBackupBundle();
                // Eight label and file name pairs in a fixed order, which becomes the order of the
                // discovery items and of the cards rendered from them.
                Pair[] backupFileSpecs = new Pair[8];
                backupFileSpecs[0] = new Pair("Unified backup bundle", "scavnj_backup_bundle.json");
                backupFileSpecs[1] = new Pair("Bookmarks", "scavnj_bookmarks.json");
                backupFileSpecs[2] = new Pair("History", "scavnj_history.json");
                backupFileSpecs[3] = new Pair("Messages", "scavnj_messages.json");
                backupFileSpecs[4] = new Pair("Rewards", "scavnj_rewards.json");
                backupFileSpecs[5] = new Pair("Bubble score", "scavnj_bubble_score.json");
                backupFileSpecs[6] = new Pair("Local settings", "scavnj_local_settings.json");
                backupFileSpecs[7] = new Pair("Install ID", "scavnj_install_id.json");
                // The iterable stays in spec order, so discoveryItems is built in the same order.
                Iterable backupFiles = CollectionsKt.listOf(backupFileSpecs);
                // Starts as the shared empty list and is replaced only if the page state carries
                // an overlay plan with a non-null marker list.
                List overlayMarkers = emptyItems;
                // collectionSizeOrDefault returns the real size for a collection, so the list is
                // sized for exactly eight items; 10 applies only to an iterable with no known
                // size.
                ArrayList discoveryItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(backupFiles, 10));
                for (Pair fileSpec : (Iterable<Pair>) backupFiles) {
                    String label = (String) fileSpec.getFirst();
                    String fileName = (String) fileSpec.getSecond();
                    List files;
                    // Downloads lookups run only from Android Q. Below Q every item gets an empty
                    // list, so every match count is 0 and every latest name is "".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        files = mainActivity.getDownloadedFiles(fileName);
                    } else {
                        files = emptyItems;
                    }
                    // Both the shown name and the modified date come from the first entry in the
                    // returned list. A missing entry gives "" for the name and 0 for the date.
                    DownloadBackupEntry firstEntry = (DownloadBackupEntry) CollectionsKt.firstOrNull(files);
                    String latestName = firstEntry != null ? firstEntry.displayName : null;
                    DownloadBackupEntry firstEntryForDate = (DownloadBackupEntry) CollectionsKt.firstOrNull(files);
                    discoveryItems.add(new BackupDiscoveryItem(label, fileName, files.size(),
                            latestName == null ? "" : latestName,
                            firstEntryForDate != null ? firstEntryForDate.dateModified : 0L));
                }
                // Reported as a row on its own. It repeats the same SDK test that decided whether
                // Downloads was searched above.
                boolean usesDownloadsFolder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
                // A missing or blank stored URI counts as not configured, and only the presence of
                // the value is shown, never the URI itself.
                String restoreTreeUri = mainActivity.getSharedPreferences("restore_state", Context.MODE_PRIVATE).getString("restore_tree_uri", "");
                boolean restoreTreeConfigured = !StringsKt.isBlank(restoreTreeUri == null ? "" : restoreTreeUri);
                // Adds up matches over all eight specs. For counts 3, 1 and 0 the total is 4.
                int totalFiles = 0;
                for (BackupDiscoveryItem item : (ArrayList<BackupDiscoveryItem>) discoveryItems) {
                    totalFiles += item.matchCount;
                }
                // Each spec adds its matches beyond the first, never less than 0. For counts 3, 1
                // and 0 this gives 2 + 0 + 0 = 2 duplicates.
                int duplicateFiles = 0;
                for (BackupDiscoveryItem item : (ArrayList<BackupDiscoveryItem>) discoveryItems) {
                    duplicateFiles = Math.max(0, item.matchCount - 1) + duplicateFiles;
                }
                boolean bundlePresent = backupBundle != null;
                // The bundle may be null here, and these calls receive it as is along with the key
                // of each array they count.
                int bundleBookmarks = MainActivity.countJsonArray(backupBundle, "bookmarks");
                int bundleHistory = MainActivity.countJsonArray(backupBundle, "history");
                int bundleMessages = MainActivity.countJsonArray(backupBundle, "messages");
                int bundleRewards = MainActivity.countJsonArray(backupBundle, "rewards");
                // With no bundle the score stays null and the Bundle bubble score row keeps "-". A
                // bundle without the key gives 0 through optInt, which prints as 0.
                Integer bundleBubbleScore = backupBundle != null
                        ? Integer.valueOf(backupBundle.optInt("bubble_score"))
                        : null;
                // Only the presence of the local_settings key is reported, not its content.
                boolean bundleSettings = backupBundle != null && backupBundle.has("local_settings");
                String bundleInstallId;
                // The ID itself is not shown; only whether a non-blank value exists feeds the
                // Bundle install ID row.
                if (backupBundle != null) {
                    bundleInstallId = backupBundle.optString("install_id", "");
                } else {
                    bundleInstallId = null;
                }
                boolean bundleInstallIdPresent = !StringsKt.isBlank(bundleInstallId == null ? "" : bundleInstallId);
                // A missing bundle or a missing saved_at field both give 0, which then goes to the
                // time formatter.
                long bundleSavedAt = backupBundle != null ? backupBundle.optLong("saved_at", 0L) : 0L;
                // The snapshot bundles every backup figure so that the report text and the Backup
                // Discovery card read from one value.
                BackupDiscoverySnapshot backupDiscoverySnapshot = new BackupDiscoverySnapshot(usesDownloadsFolder, restoreTreeConfigured, totalFiles,
                        duplicateFiles, bundlePresent, bundleBookmarks, bundleHistory, bundleMessages, bundleRewards,
                        bundleBubbleScore, bundleSettings, bundleInstallIdPresent, bundleSavedAt, discoveryItems);
                // The page check, its debug info and its match are each null when any link before
                // them is null, and each later row handles that null.
                PageCheckResult pageCheck;
                if (pageState != null) {
                    pageCheck = pageState.pageCheckResult;
                } else {
                    pageCheck = null;
                }
                PageDebugInfo pageDebugInfo;
                if (pageCheck != null) {
                    pageDebugInfo = pageCheck.debugInfo;
                } else {
                    pageDebugInfo = null;
                }
                PageMatch pageMatch;
                if (pageCheck != null) {
                    pageMatch = pageCheck.pageMatch;
                } else {
                    pageMatch = null;
                }
                OverlayPlan overlayPlan;
                if (pageState != null) {
                    overlayPlan = pageState.overlayPlan;
                } else {
                    overlayPlan = null;
                }
                List markers;
                if (overlayPlan != null) {
                    markers = overlayPlan.markers;
                } else {
                    markers = null;
                }
                // Only a non-null marker list replaces the empty default, so the count loops below
                // never see null.
                if (markers != null) {
                    overlayMarkers = markers;
                }
                int decorativeCount;
                if (overlayMarkers.isEmpty()) {
                    decorativeCount = 0;
                } else {
                    Iterator markerIterator = overlayMarkers.iterator();
                    decorativeCount = 0;
                    while (markerIterator.hasNext()) {
                        // Counts markers that are not eggs. ++count < 0 can only be true once the
                        // int wraps past Integer.MAX_VALUE, and then CollectionsKt.throwCountOverflow
                        // stops the count. The decorative and egg counts together always equal
                        // overlayMarkers.size().
                        if (!((OverlayMarker) markerIterator.next()).isEgg && ++decorativeCount < 0) {
                            CollectionsKt.throwCountOverflow();
                            throw null;
                        }
                    }
                }
                // Counts egg markers with the same overflow guard as the decorative loop. The
                // Overlay markers row shows the full size, which equals these two counts added
                // together.
                int eggCount;
                if (overlayMarkers.isEmpty()) {
                    eggCount = 0;
                } else {
                    Iterator markerIterator = overlayMarkers.iterator();
                    eggCount = 0;
                    while (markerIterator.hasNext()) {
                        if (((OverlayMarker) markerIterator.next()).isEgg && ++eggCount < 0) {
                            CollectionsKt.throwCountOverflow();
                            throw null;
                        }
                    }
                }
                // Healthy needs all three: inbox status "ok", enrollment ready, and a page that is
                // fine. The page is fine when the reason is missing or blank, a match exists, or
                // no page was captured. Example: status ok, enrollment ready, page captured,
                // reason "no_match", no match gives the failing text; the same with a match gives
                // the healthy text.
                String healthSummary;
                if (Intrinsics.areEqual(inboxResult.debugStatus, "ok") && currentState.enrollmentReady) {
                    String reason;
                    if (pageDebugInfo != null) {
                        reason = pageDebugInfo.reason;
                    } else {
                        reason = null;
                    }
                    if (reason == null || StringsKt.isBlank(reason) || pageMatch != null
                            || pageState == null) {
                        healthSummary = "This device looks healthy. Compare these rows against a failing phone when behavior diverges.";
                    } else {
                        healthSummary = "One or more probes are currently failing or incomplete. Compare the exact reason rows against a working phone.";
                    }
                } else {
                    healthSummary = "One or more probes are currently failing or incomplete. Compare the exact reason rows against a working phone.";
                }
                // Reports only whether the page context text has content and its trimmed length.
                // Example: "  Map  " gives "yes (3 chars)"; a null or blank value gives "no"; no
                // page state gives "-".
                String titlePresentText;
                if (pageState == null) {
                    titlePresentText = "-";
                } else {
                    String title = pageState.pageContext;
                    titlePresentText = title != null && !StringsKt.isBlank(title)
                            ? "yes (" + StringsKt.trim(pageState.pageContext).toString().length() + " chars)"
                            : "no";
                }
                // A blank current URL shows as "-". The same "-" is tested later, when the
                // report URL is chosen.
                String currentViewUrl = mainActivity.currentUrl;
                if (StringsKt.isBlank(currentViewUrl)) {
                    currentViewUrl = "-";
                }
                // A page URL that is missing or blank becomes "-", which the report URL choice
                // below treats as absent.
                String pageUrl;
                String pageUrlText;
                if (pageState != null && (pageUrl = pageState.url) != null) {
                    pageUrlText = StringsKt.isBlank(pageUrl) ? "-" : pageUrl;
                } else {
                    pageUrlText = "-";
                }
                // Rules in order: a non-blank debug reason is used as is; a blank one becomes
                // active_match if there is a match, else page_not_checked_yet. With no reason at
                // all, no page state gives no_browser_page_captured, and a page state keeps
                // page_not_checked_yet.
                String pageReasonText = "page_not_checked_yet";
                String pageReason;
                if (pageDebugInfo != null && (pageReason = pageDebugInfo.reason) != null) {
                    if (StringsKt.isBlank(pageReason)) {
                        if (pageMatch != null) {
                            pageReason = "active_match";
                        } else {
                            pageReason = "page_not_checked_yet";
                        }
                    }
                    pageReasonText = pageReason;
                } else if (pageState == null) {
                    pageReasonText = "no_browser_page_captured";
                }
                // True for an HTTP 429 (Too Many Requests) last failure or for the
                // page_probe_blocked reason, whichever is present.
                boolean probeBlocked = currentState.lastFailedRequestStatus == 429
                        || Intrinsics.areEqual(currentState.lastFailedRequestReason, "page_probe_blocked");
                String markerAssetUrl;
                // The match's marker asset wins. Debug info is used only when there is no match or
                // the match's field is null. The audio asset below follows the same rule, and the
                // PDF asset below comes only from the match.
                if (pageMatch == null || (markerAssetUrl = pageMatch.markerAssetUrl) == null) {
                    if (pageDebugInfo != null) {
                        markerAssetUrl = pageDebugInfo.markerAssetUrl;
                    } else {
                        markerAssetUrl = null;
                    }
                }
                String audioAssetUrl;
                if (pageMatch == null || (audioAssetUrl = pageMatch.audioAssetUrl) == null) {
                    if (pageDebugInfo != null) {
                        audioAssetUrl = pageDebugInfo.audioAssetUrl;
                    } else {
                        audioAssetUrl = null;
                    }
                }
                String pdfAssetUrl;
                if (pageMatch != null) {
                    pdfAssetUrl = pageMatch.pdfAssetUrl;
                } else {
                    pdfAssetUrl = null;
                }
                // Unlike the asset URLs, a present match always supplies the coordinates, even
                // when its own value is null. Debug info is used only when there is no match at
                // all.
                Number eggX;
                if (pageMatch != null) {
                    eggX = pageMatch.eggXFraction;
                } else if (pageDebugInfo != null) {
                    eggX = pageDebugInfo.eggXFraction;
                } else {
                    eggX = null;
                }
                Number eggY;
                if (pageMatch != null) {
                    eggY = pageMatch.eggYFraction;
                } else if (pageDebugInfo != null) {
                    eggY = pageDebugInfo.eggYFraction;
                } else {
                    eggY = null;
                }
                // Null whenever the page check or its debug info is missing. Each probe row below
                // then shows "-".
                PageProbeDebugInfo pageProbeDebugInfo = pageDebugInfo != null ? pageDebugInfo.pageProbe : null;
                // Trimmed once so that a username of only spaces counts as blank and shows as "Not
                // set".
                String trimmedUsername = StringsKt.trim(currentState.username).toString();
                // The summary always starts with the inbox reason. Page, audio and enrollment
                // parts are added only when present. Example: inbox reason "a", page reason "b",
                // an audio asset and no enrollment failure give "messages:a | page:b | audio:"
                // followed by the audio status.
                StringBuilder summaryBuilder = new StringBuilder("messages:");
                summaryBuilder.append(inboxResult.debugReason);
                String summaryReason;
                if (pageDebugInfo != null) {
                    summaryReason = pageDebugInfo.reason;
                } else {
                    summaryReason = null;
                }
                if (summaryReason != null && !StringsKt.isBlank(summaryReason)) {
                    summaryBuilder.append(" | page:");
                    summaryBuilder.append(pageDebugInfo != null ? pageDebugInfo.reason : null);
                }
                // The audio part is keyed on an audio asset being known, but what it shows is the
                // activity's current audio status.
                if (audioAssetUrl != null) {
                    summaryBuilder.append(" | audio:");
                    summaryBuilder.append(mainActivity.audioStatus);
                }
                // Added only when the last enrollment failure reason is not blank, so a clean
                // enrollment leaves this part out.
                if (!StringsKt.isBlank(currentState.lastEnrollmentFailureReason)) {
                    summaryBuilder.append(" | enrollment:");
                    summaryBuilder.append(currentState.lastEnrollmentFailureReason);
                }
                String summary = summaryBuilder.toString();
                // Keeps at most the first 255 characters. A shorter summary is stored unchanged.
                mainActivity.developerReportReasons = StringsKt.take(summary, 255);
                // The report URL prefers the inspectable page URL, then the current view URL, then
                // "". The "-" placeholders from above are tested here, so they must not leak into
                // the report URL.
                String reportUrl;
                if (!Intrinsics.areEqual(pageUrlText, "-")) {
                    reportUrl = pageUrlText;
                } else {
                    reportUrl = null;
                }
                if (reportUrl == null) {
                    if (!Intrinsics.areEqual(currentViewUrl, "-")) {
                        reportUrl = currentViewUrl;
                    } else {
                        reportUrl = null;
                    }
                    if (reportUrl == null) {
                        reportUrl = "";
                    }
                }
                mainActivity.developerReportUrl = reportUrl;
                // developerReportVersion receives the version name that is shown on the page.
                mainActivity.developerReportVersion = versionName;
                String bundleBubbleScoreText = "-";
                // Built from the same values as the page, so the stored report text and the rows
                // on screen agree. Note that it gets the "-" form of the current view URL, not the
                // report URL chosen above.
                mainActivity.developerReportText = mainActivity.buildDeveloperReport(versionName, versionCode, inboxResult,
                        pageState, currentState, adBlockSnapshot, deviceReport, bookmarkCount, historyCount, rewardCount, cachedMessageCount,
                        unreadCached, currentViewUrl, backupDiscoverySnapshot);
                // Free text always passes through escapeHtml before it is put into the markup.
                // Only yesNo results, numbers and fixed literals such as usernameStatus are appended raw,
                // so any new text row must be escaped too.
                String escapedHealthSummary = MainActivity.escapeHtml(healthSummary);
                // Trimmed username, or "Not set" when blank, escaped because it is free text.
                String escapedUsername = MainActivity.escapeHtml(StringsKt.isBlank(trimmedUsername) ? "Not set" : trimmedUsername);
                String usernameStatus = currentState.usernameReady ? "Ready to use" : "Not set yet";
                String escapedInstallId = MainActivity.escapeHtml(currentState.installId);
                String escapedVersionName = MainActivity.escapeHtml(versionName);
                String packageName = mainActivity.getPackageName();
                // Fails at once if the platform returns a null package name, before the value is
                // escaped.
                Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
                String escapedPackageName = MainActivity.escapeHtml(packageName);
                String androidRelease = Build.VERSION.RELEASE;
                // A null release string falls back to the Unknown label.
                String escapedAndroidRelease = MainActivity.escapeHtml(androidRelease != null ? androidRelease : unknownLabel);
                int sdkInt = Build.VERSION.SDK_INT;
                // Manufacturer and model joined by one space and escaped, since both are free text
                // from the build.
                String escapedDevice = MainActivity.escapeHtml(Build.MANUFACTURER + " " + Build.MODEL);
                String escapedCurrentViewUrl = MainActivity.escapeHtml(currentViewUrl);
                WebView webView = mainActivity.webView;
                // The page cannot render without an initialized webView. The uninitialized-property
                // exception is thrown, so the throw null after it is never reached.
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // The webView field is checked here and checked again just before loading, so both
                // uses fail the same way if it is not yet set.
                String canGoBackText = MainActivity.yesNo(webView.canGoBack());
                // Each device report section is rendered as its own card. The backup items below
                // use the same helper with a different renderer kind.
                String deviceReportCards = CollectionsKt.joinToString(deviceReport.sections, "\n", "", "", -1, "...", new CardRenderer(mainActivity, 16));
                // The live score from the activity, which may differ from the score held in the
                // backup bundle shown further down.
                int bubbleScore = mainActivity.bubbleScore;
                String bubblesEnabledText = MainActivity.yesNo(mainActivity.isBubblesEnabled());
                String adBlockEnabledText = MainActivity.yesNo(adBlockSnapshot.enabled);
                String adBlockVersion = adBlockSnapshot.activeVersion;
                // A blank rules version shows as "-" rather than an empty cell.
                String escapedAdBlockVersion = MainActivity.escapeHtml(StringsKt.isBlank(adBlockVersion) ? "-" : adBlockVersion);
                int adBlockHostCount = adBlockSnapshot.activeHostCount;
                // When no context was available the last-check time is 0, which goes to the
                // formatter like any other time.
                String adBlockLastCheck = MainActivity.formatOptionalTime(adBlockSnapshot.lastCheckAtMs);
                String deviceReadyText = MainActivity.yesNo(currentState.deviceReady);
                String signatureReadyText = MainActivity.yesNo(currentState.signatureReady);
                String identityKeyReadyText = MainActivity.yesNo(currentState.identityKeyReady);
                String installIdReadyText = MainActivity.yesNo(currentState.installIdReady);
                String deviceProfileReadyText = MainActivity.yesNo(currentState.deviceProfileReady);
                String enrollmentReadyText = MainActivity.yesNo(currentState.enrollmentReady);
                String escapedIdentityKeyStatus = MainActivity.escapeHtml(currentState.identityKeyStatus);
                String escapedEnrollmentFailure = MainActivity.escapeHtml(currentState.lastEnrollmentFailureReason);
                String lastEnrollmentAttempt = MainActivity.formatOptionalTime(currentState.lastEnrollmentAttemptAtMs);
                String lastSuccessfulEnrollment = MainActivity.formatOptionalTime(currentState.lastSuccessfulEnrollmentAtMs);
                String escapedFingerprint = MainActivity.escapeHtml(currentState.deviceFingerprint);
                String escapedSignatureHash = MainActivity.escapeHtml(currentState.appSignatureHash);
                String escapedIdentityInstallId = MainActivity.escapeHtml(currentState.installId);
                String escapedDeviceProfileHash = MainActivity.escapeHtml(currentState.deviceProfileHash);
                String escapedPublicKey = MainActivity.escapeHtml(currentState.identityPublicKey);
                // Any status other than exactly "ok", including the placeholder not_loaded,
                // appends the warn class to this card.
                String messagingCardClass;
                if (Intrinsics.areEqual(inboxResult.debugStatus, "ok")) {
                    messagingCardClass = "";
                } else {
                    messagingCardClass = "warn";
                }
                String escapedFetchStatus = MainActivity.escapeHtml(inboxResult.debugStatus);
                String escapedFetchReason = MainActivity.escapeHtml(inboxResult.debugReason);
                // Unread count comes from the inbox result, while Unread cached messages above
                // comes from the local cache, so the two rows can differ.
                int unreadCount = inboxResult.unreadCount;
                int messageCount = inboxResult.messages.size();
                Iterator messageIterator = inboxResult.messages.iterator();
                Long newest;
                // Every message needs a non-null createdTs: Long.compareTo throws on a null
                // argument, and a null first entry fails at the call. An empty inbox leaves newest
                // null, which goes to formatOptionalTime as is.
                if (!messageIterator.hasNext()) {
                    newest = null;
                } else {
                    newest = ((InboxMessage) messageIterator.next()).createdTs;
                    while (messageIterator.hasNext()) {
                        Long candidate = ((InboxMessage) messageIterator.next()).createdTs;
                        if (((Comparable) newest).compareTo(candidate) < 0) {
                            newest = candidate;
                        }
                    }
                }
                // An empty inbox passes null to the formatter, which also handles the other unset
                // times on this page.
                String newestMessageAt = MainActivity.formatOptionalTime(newest);
                String lastInboxFetch = MainActivity.formatOptionalTime(currentState.lastSuccessfulInboxFetchAtMs);
                String inboxDeviceReadyText = MainActivity.yesNo(inboxResult.deviceReady);
                String inboxSignatureReadyText = MainActivity.yesNo(inboxResult.signatureReady);
                String inboxInstallIdReadyText = MainActivity.yesNo(inboxResult.installIdReady);
                String inboxDeviceProfileReadyText = MainActivity.yesNo(inboxResult.deviceProfileReady);
                String inboxEnrollmentReadyText = MainActivity.yesNo(inboxResult.enrollmentReady);
                // Warns only when a page was captured but did not match. With no page at all the
                // card stays plain.
                String pageCardClass;
                if (pageMatch == null && pageState != null) {
                    pageCardClass = "warn";
                } else {
                    pageCardClass = "";
                }
                String escapedPageUrl = MainActivity.escapeHtml(pageUrlText);
                String escapedTitlePresent = MainActivity.escapeHtml(titlePresentText);
                String pageMatchText = MainActivity.yesNo(pageMatch != null);
                String escapedPageReason = MainActivity.escapeHtml(pageReasonText);
                String markerMode;
                // The match's mode wins when not null, then the debug info's mode, and "-" is used
                // only when there is no debug info.
                if (pageMatch == null || (markerMode = pageMatch.markerMode) == null) {
                    markerMode = pageDebugInfo != null ? pageDebugInfo.markerMode : "-";
                }
                String escapedMarkerMode = MainActivity.escapeHtml(markerMode);
                String escapedMarkerAsset = MainActivity.escapeHtml(markerAssetUrl == null ? "-" : markerAssetUrl);
                String escapedPdfAsset = MainActivity.escapeHtml(pdfAssetUrl == null ? "-" : pdfAssetUrl);
                // Formatted to three decimals with the default locale, so 0.5 prints as 0.500 in
                // an English locale and may use a comma elsewhere.
                String eggXText;
                if (eggX != null) {
                    eggXText = String.format("%.3f", eggX.floatValue());
                } else {
                    eggXText = "-";
                }
                String eggYText;
                if (eggY != null) {
                    eggYText = String.format("%.3f", eggY.floatValue());
                } else {
                    eggYText = "-";
                }
                // Marker size comes only from a match. Without one the row shows "-".
                String markerSize = pageMatch != null ? Integer.valueOf(pageMatch.markerSizePx).toString() : "-";
                // Yes only when a page check exists and asks for automatic overlay refresh.
                String autoOverlayText = MainActivity.yesNo(pageCheck != null && pageCheck.autoRefreshOverlay);
                // These three times stay null when their source is missing, and the formatter
                // decides how an unset time is shown.
                String activeUntil = MainActivity.formatOptionalTime(
                        pageDebugInfo != null ? pageDebugInfo.activeUntilEpochSeconds : null);
                String nextActive = MainActivity.formatOptionalTime(
                        pageDebugInfo != null ? pageDebugInfo.nextActiveAtEpochSeconds : null);
                String nextRecheck = MainActivity.formatOptionalTime(
                        pageCheck != null ? pageCheck.nextRecheckAtEpochSeconds : null);
                // Counts every marker of either kind, so it equals the egg count plus the
                // decorative count.
                int markerCount = overlayMarkers.size();
                String probeSource;
                // Source and source group each fall back to "-" when the probe info or the field
                // itself is null.
                if (pageProbeDebugInfo == null || (probeSource = pageProbeDebugInfo.source) == null) {
                    probeSource = "-";
                }
                String escapedProbeSource = MainActivity.escapeHtml(probeSource);
                String probeSourceGroup;
                if (pageProbeDebugInfo == null || (probeSourceGroup = pageProbeDebugInfo.sourceGroup) == null) {
                    probeSourceGroup = "-";
                }
                String escapedProbeSourceGroup = MainActivity.escapeHtml(probeSourceGroup);
                // "-" means no probe info, which differs from a "no" answer from a probe that ran.
                String requestSatisfiedText = pageProbeDebugInfo != null ? MainActivity.yesNo(pageProbeDebugInfo.requestSatisfied) : "-";
                String deviceScore = pageProbeDebugInfo != null
                        ? Integer.valueOf(pageProbeDebugInfo.deviceScore).toString()
                        : "-";
                // Three numbers in pages / hosts / unmatched order. Example: 4 pages, 2 hosts and
                // 1 unmatched check show as "4 / 2 / 1". The IP row below uses the same layout.
                String devicePages = pageProbeDebugInfo != null
                        ? pageProbeDebugInfo.deviceDistinctPages + " / " + pageProbeDebugInfo.deviceDistinctHosts + " / "
                                + pageProbeDebugInfo.deviceUnmatchedChecks
                        : "-";
                String ipScore = pageProbeDebugInfo != null
                        ? Integer.valueOf(pageProbeDebugInfo.ipScore).toString()
                        : "-";
                String ipPages = pageProbeDebugInfo != null
                        ? pageProbeDebugInfo.ipDistinctPages + " / " + pageProbeDebugInfo.ipDistinctHosts + " / "
                                + pageProbeDebugInfo.ipUnmatchedChecks
                        : "-";
                // "-" when no page was captured, otherwise yes or no from the page state.
                String decorativeBubbles;
                if (pageState == null) {
                    decorativeBubbles = "-";
                } else {
                    decorativeBubbles = MainActivity.yesNo(pageState.showsDecorativeBubbles);
                }
                String escapedBubbleColor = MainActivity.escapeHtml(MainActivity.formatColorHex(
                        pageState != null ? pageState.decorativeBubbleColor : null));
                String failedEndpoint = currentState.lastFailedRequestEndpoint;
                String escapedFailedEndpoint = MainActivity.escapeHtml(StringsKt.isBlank(failedEndpoint) ? "-" : failedEndpoint);
                int failedStatus = currentState.lastFailedRequestStatus;
                // A status of 0 or less means no failed request is recorded and shows as "-".
                String failedStatusText = failedStatus > 0 ? String.valueOf(failedStatus) : "-";
                String failedReason = currentState.lastFailedRequestReason;
                String escapedFailedReason = MainActivity.escapeHtml(StringsKt.isBlank(failedReason) ? "-" : failedReason);
                String lastFailedAt = MainActivity.formatOptionalTime(currentState.lastFailedRequestAtMs);
                String probeBlockedText = MainActivity.yesNo(probeBlocked);
                String retryAfterText = "-";
                // Retry-after is nullable even when probe info exists, so both levels are checked
                // before the number is printed.
                if (pageProbeDebugInfo != null && pageProbeDebugInfo.retryAfterSeconds != null) {
                    retryAfterText = pageProbeDebugInfo.retryAfterSeconds.toString();
                }
                String disposition;
                if (pageProbeDebugInfo == null || (disposition = pageProbeDebugInfo.deviceDisposition) == null) {
                    disposition = "-";
                }
                String escapedDisposition = MainActivity.escapeHtml(disposition);
                // The signed delta is formatted first and then escaped, since the formatted text
                // is placed in the markup.
                String escapedClockDelta = MainActivity.escapeHtml(MainActivity.formatSignedSeconds(currentState.serverClockDeltaMs));
                String clockSampledAt = MainActivity.formatOptionalTime(currentState.lastServerClockSampleAtMs);
                String clockSampleEndpoint = currentState.lastServerClockSampleEndpoint;
                String escapedClockSampleEndpoint = MainActivity.escapeHtml(StringsKt.isBlank(clockSampleEndpoint) ? "-" : clockSampleEndpoint);
                // The folder path is read from the snapshot rather than computed here.
                String escapedFolder = MainActivity.escapeHtml(backupDiscoverySnapshot.folderPath);
                String yesNoDownloads = MainActivity.yesNo(backupDiscoverySnapshot.usesDownloadsFolder);
                String yesNoRestoreTree = MainActivity.yesNo(backupDiscoverySnapshot.restoreTreeConfigured);
                int bundleTotalFiles = backupDiscoverySnapshot.totalFiles;
                int bundleDuplicateFiles = backupDiscoverySnapshot.duplicateFiles;
                String yesNoBundlePresent = MainActivity.yesNo(backupDiscoverySnapshot.unifiedBundlePresent);
                int unifiedBookmarks = backupDiscoverySnapshot.unifiedBookmarksCount;
                int unifiedHistory = backupDiscoverySnapshot.unifiedHistoryCount;
                int unifiedMessages = backupDiscoverySnapshot.unifiedMessagesCount;
                int unifiedRewards = backupDiscoverySnapshot.unifiedRewardsCount;
                // Stays "-" when the bundle had no score. A score of 0 prints as 0.
                Integer unifiedBubbleScore = backupDiscoverySnapshot.unifiedBubbleScore;
                if (unifiedBubbleScore != null) {
                    String scoreText = unifiedBubbleScore.toString();
                    if (scoreText != null) {
                        bundleBubbleScoreText = scoreText;
                    }
                }
                String yesNoSettings = MainActivity.yesNo(backupDiscoverySnapshot.unifiedSettingsPresent);
                String yesNoInstallId = MainActivity.yesNo(backupDiscoverySnapshot.unifiedInstallIdPresent);
                String formatSavedAt = MainActivity.formatOptionalTime(backupDiscoverySnapshot.unifiedSavedAt);
                // Each discovery item becomes one card through the renderer of kind 15. A limit of
                // -1 means no limit, so the "..." truncation marker never appears.
                String itemRows = CollectionsKt.joinToString(backupDiscoverySnapshot.items, "\n", "", "", -1, "...", new CardRenderer(mainActivity, 15));
                // Head, styles, the navigation links and the hero block. The links use the app's
                // own scheme, so handling them is up to the WebView's URL handling rather than
                // this method.
                StringBuilder html = new StringBuilder("\n            <!doctype html>\n            <html lang=\"en\">\n            <head>\n              <meta charset=\"utf-8\">\n              <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n              <title>scavnj Developer Debugging</title>\n              <style>\n                body { margin: 0; font-family: -apple-system, BlinkMacSystemFont, \"Segoe UI\", sans-serif; background: #eff4f1; color: #173225; }\n                .shell { max-width: 920px; margin: 0 auto; padding: 24px 16px 40px; }\n                .hero { background: #fff; border: 1px solid #dce9e0; border-radius: 22px; padding: 22px; box-shadow: 0 10px 26px rgba(17, 56, 30, 0.05); margin-bottom: 14px; }\n                h1 { margin: 0 0 8px; font-size: 30px; }\n                .sub { margin: 0; color: #5f786b; line-height: 1.5; }\n                .actions { display: flex; gap: 10px; margin-top: 18px; flex-wrap: wrap; }\n                a { text-decoration: none; border-radius: 999px; padding: 10px 14px; font-weight: 700; font-size: 14px; }\n                a.primary { background: #18a957; color: #fff; }\n                a.secondary { background: #edf3ef; color: #25453a; }\n                .grid { display: grid; gap: 14px; }\n                .card { background: #fff; border: 1px solid #dce9e0; border-radius: 20px; padding: 18px; box-shadow: 0 10px 26px rgba(17, 56, 30, 0.05); }\n                h2 { margin: 0 0 12px; font-size: 19px; }\n                .diag-grid { display: grid; gap: 8px; }\n                .diag-row { display: flex; flex-direction: column; align-items: stretch; gap: 6px; padding: 10px 12px; border-radius: 12px; background: #f6faf7; font-size: 14px; }\n                .diag-row span { color: #5f786b; }\n                .diag-row strong { min-width: 0; color: #173225; white-space: normal; word-break: break-word; overflow-wrap: anywhere; }\n                .small { margin-top: 10px; color: #6e867a; font-size: 13px; line-height: 1.5; }\n                .warn { background: #fff6ea; border-color: #f0ddbf; }\n                .mono { font-family: ui-monospace, SFMono-Regular, Menlo, Consolas, monospace; font-size: 13px; }\n                .username-grid { display: grid; gap: 10px; }\n                .username-row { display: flex; gap: 10px; flex-wrap: wrap; align-items: center; }\n                .username-input { flex: 1 1 220px; border: 1px solid #dce9e0; border-radius: 14px; padding: 11px 12px; font: inherit; font-size: 15px; color: #173225; background: #fbfdfc; }\n                .username-input:focus { outline: 2px solid rgba(24, 169, 87, 0.22); outline-offset: 2px; }\n                .page-nav { display: flex; justify-content: space-between; align-items: center; gap: 12px; margin: 0 0 22px; flex-wrap: wrap; }\n.nav-button { text-decoration: none; border-radius: 999px; padding: 10px 14px; font-weight: 700; font-size: 14px; }\n.nav-button-primary { background: #18a957; color: #fff; }\n.nav-button-share { width: 90%; text-align: center; background: #e2efe5; color: #234637; }\n.nav-button-menu { width: 90%; background: #e4e6e2; color: #4a554d; }\n@media (max-width: 640px) {\n  .page-nav { flex-direction: column; align-items: stretch; }\n  .nav-button { width: 90%; text-align: center; }\n}\n              </style>\n            </head>\n            <body>\n              <div class=\"shell\">\n                <div class=\"page-nav\">\n  <a class=\"nav-button nav-button-share\" href=\"scavnj://share-app\">Like SCAVNJ? Share it!</a>\n  <a class=\"nav-button nav-button-primary\" href=\"scavnj://browser-return\">Back to Browser</a>\n  <a class=\"nav-button nav-button-menu\" href=\"scavnj://menu-open\">Back to Menu</a>\n</div>\n                <div class=\"hero\">\n                  <h1>Developer Debugging</h1>\n                  <p class=\"sub\">");
                // The health summary is the first dynamic value on the page and sits in the hero
                // paragraph under the heading.
                html.append(escapedHealthSummary);
                // Holds the refresh and send-report actions, then opens the grid and the Profile
                // card.
                html.append("</p>\n                <div class=\"actions\">\n                    <a class=\"primary\" href=\"scavnj://developer-refresh\">Refresh developer data</a>\n                    <a class=\"secondary\" href=\"scavnj://developer-submit\">Send Report</a>\n                </div>\n                </div>\n\n                <div class=\"grid\">\n                  <div class=\"card\">\n                    <h2>Profile</h2>\n                    <div class=\"diag-grid\">\n                      <div class=\"diag-row\"><span>Current username</span><strong>");
                html.append(escapedUsername);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Status</span><strong>");
                html.append(usernameStatus);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Install ID</span><strong class=\"mono\">");
                html.append(escapedInstallId);
                html.append("</strong></div>\n                    </div>\n                    <div class=\"actions\" style=\"margin-top: 14px;\">\n                      <a class=\"primary\" href=\"scavnj://profile\">Open Profile</a>\n                    </div>\n                    <div class=\"small\">Username creation moved to the Profile page so it stays easy to find from the main menu.</div>\n                  </div>\n\n                  <div class=\"card\">\n                    <h2>App and Device</h2>\n                    <div class=\"diag-grid\">\n                      <div class=\"diag-row\"><span>Version</span><strong>");
                html.append(escapedVersionName);
                html.append(" (");
                // Printed after the escaped name in parentheses, for example "Unknown (0)" when
                // package info could not be read.
                html.append(versionCode);
                html.append(")</strong></div>\n                      <div class=\"diag-row\"><span>Package</span><strong class=\"mono\">");
                html.append(escapedPackageName);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Android</span><strong>");
                html.append(escapedAndroidRelease);
                html.append(" (SDK ");
                html.append(sdkInt);
                html.append(")</strong></div>\n                      <div class=\"diag-row\"><span>Device</span><strong>");
                html.append(escapedDevice);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Current view URL</span><strong class=\"mono\">");
                html.append(escapedCurrentViewUrl);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Browser can go back</span><strong>");
                html.append(canGoBackText);
                html.append("</strong></div>\n                    </div>\n                  </div>\n\n                  ");
                // Device cards sit between App and Device and Storage and Features, each rendered
                // by the renderer of kind 16 and joined by newlines.
                html.append(deviceReportCards);
                html.append("\n\n                  <div class=\"card\">\n                    <h2>Storage and Features</h2>\n                    <div class=\"diag-grid\">\n                      <div class=\"diag-row\"><span>Bookmarks</span><strong>");
                html.append(bookmarkCount);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>History</span><strong>");
                html.append(historyCount);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Rewards</span><strong>");
                html.append(rewardCount);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Cached messages</span><strong>");
                html.append(cachedMessageCount);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Unread cached messages</span><strong>");
                html.append(unreadCached);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bubble score</span><strong>");
                html.append(bubbleScore);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bubbles enabled</span><strong>");
                html.append(bubblesEnabledText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Ad blocking enabled</span><strong>");
                html.append(adBlockEnabledText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Adblock rules version</span><strong>");
                html.append(escapedAdBlockVersion);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Adblock host count</span><strong>");
                html.append(adBlockHostCount);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Adblock last check</span><strong>");
                html.append(adBlockLastCheck);
                html.append("</strong></div>\n                    </div>\n                    <div class=\"small\">Native Android push notifications are not implemented. Inbox badges come from in-app fetches, not OS notification permissions.</div>\n                  </div>\n\n                  <div class=\"card\">\n                    <h2>Identity and Enrollment</h2>\n                    <div class=\"diag-grid\">\n                      <div class=\"diag-row\"><span>Device fingerprint ready</span><strong>");
                html.append(deviceReadyText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>App signature ready</span><strong>");
                html.append(signatureReadyText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Identity key ready</span><strong>");
                html.append(identityKeyReadyText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Install ID ready</span><strong>");
                html.append(installIdReadyText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Device profile ready</span><strong>");
                html.append(deviceProfileReadyText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Enrollment ready</span><strong>");
                html.append(enrollmentReadyText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Identity key source</span><strong>");
                html.append(escapedIdentityKeyStatus);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Last enrollment reason</span><strong class=\"mono\">");
                html.append(escapedEnrollmentFailure);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Last enrollment attempt</span><strong>");
                html.append(lastEnrollmentAttempt);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Last successful enrollment</span><strong>");
                html.append(lastSuccessfulEnrollment);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Device fingerprint</span><strong class=\"mono\">");
                html.append(escapedFingerprint);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>App signature</span><strong class=\"mono\">");
                html.append(escapedSignatureHash);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Install ID</span><strong class=\"mono\">");
                html.append(escapedIdentityInstallId);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Device profile</span><strong class=\"mono\">");
                html.append(escapedDeviceProfileHash);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Identity public key</span><strong class=\"mono\">");
                html.append(escapedPublicKey);
                // The class goes inside the quoted class attribute, so an empty value leaves "card
                // " and "warn" gives "card warn".
                html.append("</strong></div>\n                    </div>\n                  </div>\n\n                  <div class=\"card ");
                html.append(messagingCardClass);
                html.append("\">\n                    <h2>Messaging</h2>\n                    <div class=\"diag-grid\">\n                      <div class=\"diag-row\"><span>Fetch status</span><strong>");
                html.append(escapedFetchStatus);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Reason</span><strong class=\"mono\">");
                html.append(escapedFetchReason);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Unread count</span><strong>");
                html.append(unreadCount);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Message count</span><strong>");
                html.append(messageCount);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Newest message</span><strong>");
                html.append(newestMessageAt);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Last successful inbox fetch</span><strong>");
                html.append(lastInboxFetch);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Device identity ready</span><strong>");
                html.append(inboxDeviceReadyText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>App signature ready</span><strong>");
                html.append(inboxSignatureReadyText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Install ID ready</span><strong>");
                html.append(inboxInstallIdReadyText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Device profile ready</span><strong>");
                html.append(inboxDeviceProfileReadyText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Enrollment ready</span><strong>");
                html.append(inboxEnrollmentReadyText);
                // Same pattern as the messaging card: the class is appended inside the class
                // attribute.
                html.append("</strong></div>\n                    </div>\n                  </div>\n\n                  <div class=\"card ");
                html.append(pageCardClass);
                html.append("\">\n                    <h2>Page and Overlay</h2>\n                    <div class=\"diag-grid\">\n                      <div class=\"diag-row\"><span>Inspectable browser page</span><strong class=\"mono\">");
                html.append(escapedPageUrl);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Page title present</span><strong>");
                html.append(escapedTitlePresent);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Page match</span><strong>");
                html.append(pageMatchText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Reason</span><strong class=\"mono\">");
                html.append(escapedPageReason);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Marker mode</span><strong>");
                html.append(escapedMarkerMode);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Marker asset</span><strong class=\"mono\">");
                html.append(escapedMarkerAsset);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>PDF asset</span><strong class=\"mono\">");
                html.append(escapedPdfAsset);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Egg x / y</span><strong>");
                html.append(eggXText);
                html.append(" / ");
                html.append(eggYText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Marker size</span><strong>");
                html.append(markerSize);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Auto overlay update</span><strong>");
                html.append(autoOverlayText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Active until</span><strong>");
                html.append(activeUntil);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Next active</span><strong>");
                html.append(nextActive);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Next recheck</span><strong>");
                html.append(nextRecheck);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Overlay markers</span><strong>");
                html.append(markerCount);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Egg markers</span><strong>");
                html.append(eggCount);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Page probe source</span><strong class=\"mono\">");
                html.append(escapedProbeSource);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Probe source group</span><strong>");
                html.append(escapedProbeSourceGroup);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Probe request satisfied</span><strong>");
                html.append(requestSatisfiedText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Device probe score</span><strong>");
                html.append(deviceScore);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Device pages / hosts / unmatched</span><strong>");
                html.append(devicePages);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>IP probe score</span><strong>");
                html.append(ipScore);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>IP pages / hosts / unmatched</span><strong>");
                html.append(ipPages);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Decorative bubbles</span><strong>");
                html.append(decorativeBubbles);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Decorative marker count</span><strong>");
                html.append(decorativeCount);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Decorative bubble color</span><strong class=\"mono\">");
                html.append(escapedBubbleColor);
                html.append("</strong></div>\n                    </div>\n                  </div>\n\n                  <div class=\"card\">\n                    <h2>Requests and Clock</h2>\n                    <div class=\"diag-grid\">\n                      <div class=\"diag-row\"><span>Last failed endpoint</span><strong class=\"mono\">");
                html.append(escapedFailedEndpoint);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Last failed HTTP status</span><strong>");
                html.append(failedStatusText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Last failed reason</span><strong class=\"mono\">");
                html.append(escapedFailedReason);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Last failed at</span><strong>");
                html.append(lastFailedAt);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Page probe blocked</span><strong>");
                html.append(probeBlockedText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Probe retry-after</span><strong>");
                html.append(retryAfterText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Probe disposition</span><strong>");
                html.append(escapedDisposition);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Server clock delta vs device</span><strong>");
                html.append(escapedClockDelta);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Server clock sampled at</span><strong>");
                html.append(clockSampledAt);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Server clock sample endpoint</span><strong class=\"mono\">");
                html.append(escapedClockSampleEndpoint);
                html.append("</strong></div>\n                    </div>\n                  </div>\n\n                  <div class=\"card\">\n                    <h2>Backup Discovery</h2>\n                    <div class=\"diag-grid\">\n                      <div class=\"diag-row\"><span>Backup folder</span><strong class=\"mono\">");
                html.append(escapedFolder);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Downloads folder storage</span><strong>");
                html.append(yesNoDownloads);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Restore tree configured</span><strong>");
                html.append(yesNoRestoreTree);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Total backup files found</span><strong>");
                html.append(bundleTotalFiles);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Duplicate backup files</span><strong>");
                html.append(bundleDuplicateFiles);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Unified backup bundle present</span><strong>");
                html.append(yesNoBundlePresent);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bundle bookmarks</span><strong>");
                html.append(unifiedBookmarks);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bundle history</span><strong>");
                html.append(unifiedHistory);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bundle messages</span><strong>");
                html.append(unifiedMessages);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bundle rewards</span><strong>");
                html.append(unifiedRewards);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bundle bubble score</span><strong>");
                html.append(bundleBubbleScoreText);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bundle local settings</span><strong>");
                html.append(yesNoSettings);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bundle install ID</span><strong>");
                html.append(yesNoInstallId);
                html.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bundle saved at</span><strong>");
                html.append(formatSavedAt);
                // trimIndent drops the leading and trailing blank lines. Some style lines start at
                // column 0, so the common indent is 0 and no other indentation is removed.
                String pageHtml = StringsKt.trimIndent(html.append("</strong></div>\n                      ").append(itemRows)
                        .append("\n                    </div>\n                  </div>\n                </div>\n              </div>\n            </body>\n            </html>\n        ")
                        .toString());
                // Read again from the field, and checked again, at the moment the page is loaded.
                WebView pageWebView = mainActivity.webView;
                if (pageWebView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // A fixed https base URL gives the page an origin for resolving relative
                // references, and a null history URL is passed. The page is sent as text/html in
                // UTF-8.
                pageWebView.loadDataWithBaseURL("https://www.treasure-hunt.example/developer/", pageHtml, "text/html", "UTF-8", null);
                return;
            }
            // Reached for every kind other than 3. The owner must be the MainActivity and the
            // payload the callback, or the casts fail.
            default: {
                Activity activity = (MainActivity) this.owner;
                Function1 resultCallback = (Function1) this.payload;
                // runOnUiThread runs the task at once when already on the UI thread and posts it
                // otherwise. The raw result, which may be null, is handed on unchanged.
                activity.runOnUiThread(new UiRunnable(activity, result, resultCallback, 7));
                return;
            }
        }
    }

    /**
     * The job for each kind. stepResult is what the suspend step produced: a database for kinds 0
     * and 1, a typed result otherwise. UI kinds return Unit after posting their work.
     */
    @Override
    public final Object invoke(Object stepResult) {
        // Unit is returned for every non-database kind once its work has been run or posted.
        Unit done = Unit.INSTANCE;
        switch (this.kind) {
            // Kind 0 returns the null result of runDatabaseAction after the statement has run.
            case 0:
                return runDatabaseAction((SQLiteDatabase) stepResult);
            // Kind 1 also goes to runDatabaseAction, which sends every kind other than 0 to its
            // second branch.
            case 1:
                return runDatabaseAction((SQLiteDatabase) stepResult);
            // The ack result must be non-null, and the check runs before the UI task is built.
            case 2: {
                GraffitiAckResult graffitiAckResult = (GraffitiAckResult) stepResult;
                Intrinsics.checkNotNullParameter(graffitiAckResult, "result");
                Activity activity = (MainActivity) this.owner;
                TreasureNode treasureNode = (TreasureNode) this.payload;
                // The tree node, the ack result and the activity go to a UiRunnable of kind 4,
                // which runs on the UI thread.
                activity.runOnUiThread(new UiRunnable(treasureNode, graffitiAckResult, activity, 4));
                return done;
            }
            // The step result may be null here; buildDebugPage then uses the last inbox or a
            // placeholder.
            case 3:
                buildDebugPage((MessageInbox) stepResult);
                return done;
            // The list result must be non-null. It goes with the install IDs from the payload into
            // a UiRunnable of kind 6.
            case 4: {
                ListResult listResult = (ListResult) stepResult;
                Intrinsics.checkNotNullParameter(listResult, "result");
                Activity activity = (MainActivity) this.owner;
                List installIds = (List) this.payload;
                activity.runOnUiThread(new UiRunnable(listResult, installIds, activity, 6));
                return done;
            }
            // Kinds 5 and up also call buildDebugPage, but since their kind is not 3 they take its
            // forwarding branch and send the result to the payload callback.
            default:
                buildDebugPage((MessageInbox) stepResult);
                return done;
        }
    }
}
