package app.debug;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.webkit.WebView;

import androidx.emoji2.text.UiRunnable;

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

import java.util.ArrayList;
import java.util.Arrays;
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
 * One task class serves several jobs, picked by kind. owner and payload are cast to a different
 * type in each kind, so a caller must pair kind with matching objects.
 */
public final class DebugPageTask extends Lambda implements Function1 {
    public final int kind;
    public final Object owner;
    public final Object payload;

    /**
     * owner is the object the task acts for (a MainActivity in the UI kinds, a SQL string in kind
     * 0), and payload is the extra argument that kind needs.
     */
    public DebugPageTask(Object owner, int kind, Object payload) {
        super(1);
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * In kind 0, owner is the SQL text and payload its bind arguments. It returns null once the
     * statement has run.
     */
    public final Object runDatabaseAction(SQLiteDatabase sqlDatabase) {
        int i = this.kind;
        Object obj = this.payload;
        Object obj2 = this.owner;
        switch (i) {
            case 0:
                // The database must be non-null. It is checked before any use of it.
                Intrinsics.checkNotNullParameter(sqlDatabase, "db");
                sqlDatabase.execSQL((String) obj2, (Object[]) obj);
                return null;
            default: {
                Intrinsics.checkNotNullParameter(sqlDatabase, "db");
                Object hostSet = obj2;
                hostSet.getClass();
                sqlDatabase.rawQuery(null, null);
                hostSet.getClass();
                throw null;
            }
        }
    }

    /**
     * Kind 3 builds the developer debug page and loads it into the WebView. Every other kind hands
     * the result to the callback in payload on the UI thread.
     */
    public final void buildDebugPage(MessageInbox result) {
        MessageInbox inboxResult = result;
        switch (this.kind) {
            case 3: {
                MainActivity mainActivity = (MainActivity) this.owner;
                // A freshly built page state is preferred. The payload holds the state captured
                // when the task was created and is used only if none can be built now. Both may be
                // null, and every page row below treats null as "no browser page captured".
                InspectablePageState inspectablePageState = mainActivity.buildPageState();
                if (inspectablePageState == null) {
                    inspectablePageState = (InspectablePageState) this.payload;
                }
                MainActivity mainActivity2 = (MainActivity) this.owner;
                List emptyItems = CollectionsKt.emptyList();
                // A null result means the page was rebuilt without a new inbox fetch. The last
                // inbox result is reused, else a placeholder whose status is "not_loaded". That
                // status never equals "ok", so the inbox reads as not healthy.
                if (result == null) {
                    inboxResult = mainActivity2.lastResult;
                    if (inboxResult == null) {
                        inboxResult = new MessageInbox(0, emptyItems, "not_loaded", "messages_not_checked_yet", false, false,
                                false, false, false);
                    }
                }
                DeveloperSnapshot currentState = ApiClient.currentState();
                Context context = AdBlockManager.appContext;
                SharedPreferences sharedPreferences;
                // appContext may be null, for example before AdBlockManager has a context. The
                // last-check time then reads 0 instead of throwing.
                if (context != null) {
                    sharedPreferences = context.getSharedPreferences("adblock_rules", 0);
                } else {
                    sharedPreferences = null;
                }
                DebugSnapshot snapshot = new DebugSnapshot(AdBlockManager.isEnabled(), AdBlockManager.loaded,
                        AdBlockManager.hostsVersion, AdBlockManager.ruleCount,
                        sharedPreferences != null ? sharedPreferences.getLong("last_check_ms", 0L) : 0L,
                        AdBlockManager.updateRunning.get());
                DeviceDiagnosticsSnapshot buildDeviceReport = mainActivity2.buildDeviceReport();
                PackageInfo packageInfo = null;
                // If the lookup fails, packageInfo stays null, so the version name becomes
                // "Unknown" and the code 0.
                try {
                    packageInfo = mainActivity2.getPackageManager().getPackageInfo(mainActivity2.getPackageName(), 0);
                } catch (Exception unused) {
                    // package info stays null and the version falls back to defaults
                }
                String versionName;
                if (packageInfo != null) {
                    versionName = packageInfo.versionName;
                } else {
                    versionName = null;
                }
                String unknownLabel = "Unknown";
                if (versionName == null) {
                    versionName = "Unknown";
                }
                // getLongVersionCode exists only from API 28. Older devices read the int
                // versionCode. Without package info the code is 0.
                long versionCode = packageInfo != null
                        ? Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode
                        : 0L;
                JSONArray loadMessagesJson = mainActivity2.loadMessagesJson();
                int size = mainActivity2.getBookmarks().size();
                int size2 = mainActivity2.loadHistory().size();
                int size3 = mainActivity2.getRewardCodes().size();
                // length counts every cached entry, including deleted ones and entries that are
                // not JSON objects. The loop below counts only objects with neither deleted_ts nor
                // read_ts above 0; a missing field counts as 0, that is unread. For three entries,
                // one read and one deleted, length is 3 and unreadCached is 1.
                int length = loadMessagesJson.length();
                int length2 = loadMessagesJson.length();
                int unreadCached = 0;
                for (int i8 = 0; i8 < length2; i8++) {
                    JSONObject optJSONObject = loadMessagesJson.optJSONObject(i8);
                    if (optJSONObject != null && optJSONObject.optLong("deleted_ts", 0L) <= 0L
                            && optJSONObject.optLong("read_ts", 0L) <= 0L) {
                        unreadCached++;
                    }
                }
                JSONObject loadBackupBundle = mainActivity2.loadBackupBundle();
                // This array sets the order of the rows in the Backup Discovery card. Each pair
                // holds a display label and the file name looked up in downloads.
                Pair[] backupFileSpecs = new Pair[8];
                backupFileSpecs[0] = new Pair("Unified backup bundle", "scavnj_backup_bundle.json");
                backupFileSpecs[1] = new Pair("Bookmarks", "scavnj_bookmarks.json");
                backupFileSpecs[2] = new Pair("History", "scavnj_history.json");
                backupFileSpecs[3] = new Pair("Messages", "scavnj_messages.json");
                backupFileSpecs[4] = new Pair("Rewards", "scavnj_rewards.json");
                backupFileSpecs[5] = new Pair("Bubble score", "scavnj_bubble_score.json");
                backupFileSpecs[6] = new Pair("Local settings", "scavnj_local_settings.json");
                backupFileSpecs[7] = new Pair("Install ID", "scavnj_install_id.json");
                Iterable backupFiles = CollectionsKt.listOf(backupFileSpecs);
                List list = emptyItems;
                // Collects one BackupDiscoveryItem per backup file spec for the snapshot.
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(backupFiles, 10));
                for (Pair fetchResult : (Iterable<Pair>) backupFiles) {
                    String label = (String) fetchResult.getFirst();
                    String fileName = (String) fetchResult.getSecond();
                    List files;
                    // The downloaded-file lookup runs only on API 29 and up. On older versions
                    // each backup entry reports 0 files, an empty name and a 0 modified time.
                    if (Build.VERSION.SDK_INT >= 29) {
                        files = mainActivity2.getDownloadedFiles(fileName);
                    } else {
                        files = list;
                    }
                    // The first entry returned by getDownloadedFiles supplies the name and
                    // modified time shown. The order comes from that method.
                    DownloadBackupEntry firstEntry = (DownloadBackupEntry) CollectionsKt.firstOrNull(files);
                    String latestName = firstEntry != null ? firstEntry.displayName : null;
                    DownloadBackupEntry firstEntry2 = (DownloadBackupEntry) CollectionsKt.firstOrNull(files);
                    arrayList.add(new BackupDiscoveryItem(label, fileName, files.size(),
                            latestName == null ? "" : latestName,
                            firstEntry2 != null ? firstEntry2.dateModified : 0L));
                }
                // The same API 29 condition that gates the downloads lookup above.
                boolean z3 = Build.VERSION.SDK_INT >= 29;
                // Only a non-blank restore_tree_uri counts as configured. A missing key defaults
                // to "".
                String string = mainActivity2.getSharedPreferences("restore_state", 0).getString("restore_tree_uri", "");
                boolean z4 = !StringsKt.isBlank(string == null ? "" : string);
                int totalFiles = 0;
                for (BackupDiscoveryItem item : (ArrayList<BackupDiscoveryItem>) arrayList) {
                    totalFiles += item.matchCount;
                }
                // Each file name adds its copies beyond the first. Math.max keeps an empty entry
                // from subtracting one. For file counts 3, 1 and 0 the total is 4 and the
                // duplicates are 2 + 0 + 0 = 2.
                int duplicateFiles = 0;
                for (BackupDiscoveryItem item : (ArrayList<BackupDiscoveryItem>) arrayList) {
                    duplicateFiles = Math.max(0, item.matchCount - 1) + duplicateFiles;
                }
                // All bundle fields degrade to zero, false or null when no bundle was loaded.
                boolean bundlePresent = loadBackupBundle != null;
                int bundleBookmarks = MainActivity.countJsonArray(loadBackupBundle, "bookmarks");
                int bundleHistory = MainActivity.countJsonArray(loadBackupBundle, "history");
                int bundleMessages = MainActivity.countJsonArray(loadBackupBundle, "messages");
                int bundleRewards = MainActivity.countJsonArray(loadBackupBundle, "rewards");
                // With no bundle the score is null and shows "-". With a bundle that lacks the
                // key, optInt gives 0.
                Integer bundleBubbleScore = loadBackupBundle != null
                        ? Integer.valueOf(loadBackupBundle.optInt("bubble_score"))
                        : null;
                boolean bundleSettings = loadBackupBundle != null && loadBackupBundle.has("local_settings");
                String bundleInstallId;
                // The install ID counts as present only when the bundle holds a non-blank value.
                if (loadBackupBundle != null) {
                    bundleInstallId = loadBackupBundle.optString("install_id", "");
                } else {
                    bundleInstallId = null;
                }
                boolean bundleInstallIdPresent = !StringsKt.isBlank(bundleInstallId == null ? "" : bundleInstallId);
                long bundleSavedAt = loadBackupBundle != null ? loadBackupBundle.optLong("saved_at", 0L) : 0L;
                BackupDiscoverySnapshot backupDiscoverySnapshot = new BackupDiscoverySnapshot(z3, z4, totalFiles,
                        duplicateFiles, bundlePresent, bundleBookmarks, bundleHistory, bundleMessages, bundleRewards,
                        bundleBubbleScore, bundleSettings, bundleInstallIdPresent, bundleSavedAt, arrayList);
                PageCheckResult pageCheck;
                if (inspectablePageState != null) {
                    pageCheck = inspectablePageState.pageCheckResult;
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
                if (inspectablePageState != null) {
                    overlayPlan = inspectablePageState.overlayPlan;
                } else {
                    overlayPlan = null;
                }
                List markers;
                if (overlayPlan != null) {
                    markers = overlayPlan.markers;
                } else {
                    markers = null;
                }
                // Without an overlay plan, or a plan without markers, the list stays the shared
                // empty list. The marker, egg and decorative counts are then all 0.
                if (markers != null) {
                    list = markers;
                }
                int decorativeCount;
                if (list.isEmpty()) {
                    decorativeCount = 0;
                } else {
                    Iterator it4 = list.iterator();
                    decorativeCount = 0;
                    while (it4.hasNext()) {
                        // Counts markers that are not eggs. ++count < 0 can only be true once the
                        // int wraps past Integer.MAX_VALUE, and then CollectionsKt.throwCountOverflow
                        // stops the count. The decorative and egg counts together always equal
                        // list.size().
                        if (!((OverlayMarker) it4.next()).isEgg && ++decorativeCount < 0) {
                            CollectionsKt.throwCountOverflow();
                            throw null;
                        }
                    }
                }
                int eggCount;
                if (list.isEmpty()) {
                    eggCount = 0;
                } else {
                    Iterator it5 = list.iterator();
                    eggCount = 0;
                    while (it5.hasNext()) {
                        if (((OverlayMarker) it5.next()).isEgg && ++eggCount < 0) {
                            CollectionsKt.throwCountOverflow();
                            throw null;
                        }
                    }
                }
                String str;
                // A non-"ok" inbox status, including the "not_loaded" placeholder, always shows
                // the failing text.
                if (Intrinsics.areEqual(inboxResult.debugStatus, "ok") && currentState.enrollmentReady) {
                    String reason;
                    if (pageDebugInfo != null) {
                        reason = pageDebugInfo.reason;
                    } else {
                        reason = null;
                    }
                    // The healthy text needs all three: inbox status "ok", enrollment ready, and
                    // no open page failure. A page counts as failing only when it was captured,
                    // did not match, and has a non-blank reason. A page state without debug info
                    // still reads as healthy.
                    if (reason == null || StringsKt.isBlank(reason) || pageMatch != null
                            || inspectablePageState == null) {
                        str = "This device looks healthy. Compare these rows against a failing phone when behavior diverges.";
                    } else {
                        str = "One or more probes are currently failing or incomplete. Compare the exact reason rows against a working phone.";
                    }
                } else {
                    str = "One or more probes are currently failing or incomplete. Compare the exact reason rows against a working phone.";
                }
                String str10;
                // The title row reports only the length of the trimmed page context, never its
                // text. A 12-character title shows "yes (12 chars)", and a blank one shows "no".
                if (inspectablePageState == null) {
                    str10 = "-";
                } else {
                    String title = inspectablePageState.pageContext;
                    str10 = title != null && !StringsKt.isBlank(title)
                            ? "yes (" + StringsKt.trim(inspectablePageState.pageContext).toString().length() + " chars)"
                            : "no";
                }
                // A blank current URL shows as "-". The same "-" is tested later, when the
                // subtitle is chosen.
                String str12 = mainActivity2.currentUrl;
                if (StringsKt.isBlank(str12)) {
                    str12 = "-";
                }
                String pageUrl;
                String str13;
                if (inspectablePageState != null && (pageUrl = inspectablePageState.url) != null) {
                    str13 = StringsKt.isBlank(pageUrl) ? "-" : pageUrl;
                } else {
                    str13 = "-";
                }
                String str14 = "page_not_checked_yet";
                String pageReason;
                // Precedence for the page reason row. A non-blank debug reason is shown as is. A
                // blank one becomes "active_match" when the page matched, else
                // "page_not_checked_yet". Missing debug info gives "no_browser_page_captured" when
                // no page state exists, and stays "page_not_checked_yet" when one does.
                if (pageDebugInfo != null && (pageReason = pageDebugInfo.reason) != null) {
                    if (StringsKt.isBlank(pageReason)) {
                        if (pageMatch != null) {
                            pageReason = "active_match";
                        } else {
                            pageReason = "page_not_checked_yet";
                        }
                    }
                    str14 = pageReason;
                } else if (inspectablePageState == null) {
                    str14 = "no_browser_page_captured";
                }
                // Blocked means the last failed request got HTTP 429 (Too Many Requests) or
                // carried the reason "page_probe_blocked".
                boolean z5 = currentState.lastFailedRequestStatus == 429
                        || Intrinsics.areEqual(currentState.lastFailedRequestReason, "page_probe_blocked");
                String str15;
                // The match's marker asset wins. Debug info is used only when there is no match or
                // the match's field is null. The audio asset at 343 follows the same rule, and the
                // PDF asset below comes only from the match.
                if (pageMatch == null || (str15 = pageMatch.markerAssetUrl) == null) {
                    if (pageDebugInfo != null) {
                        str15 = pageDebugInfo.markerAssetUrl;
                    } else {
                        str15 = null;
                    }
                }
                String str16;
                if (pageMatch == null || (str16 = pageMatch.audioAssetUrl) == null) {
                    if (pageDebugInfo != null) {
                        str16 = pageDebugInfo.audioAssetUrl;
                    } else {
                        str16 = null;
                    }
                }
                String str17;
                if (pageMatch != null) {
                    str17 = pageMatch.pdfAssetUrl;
                } else {
                    str17 = null;
                }
                // Unlike the asset URLs, a present match is used even when its fraction is null.
                // Debug info is read only when there is no match at all, so a match with a null
                // fraction shows "-".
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
                PageProbeDebugInfo pageProbeDebugInfo = pageDebugInfo != null ? pageDebugInfo.pageProbe : null;
                String trim = StringsKt.trim(currentState.username).toString();
                // The summary has the shape "messages:<reason>", followed by optional " | page:",
                // " | audio:" and " | enrollment:" segments, each added only when its source is
                // present. For example: "messages:ok | page:no_match".
                StringBuilder sb2 = new StringBuilder("messages:");
                sb2.append(inboxResult.debugReason);
                String summaryReason;
                if (pageDebugInfo != null) {
                    summaryReason = pageDebugInfo.reason;
                } else {
                    summaryReason = null;
                }
                if (summaryReason != null && !StringsKt.isBlank(summaryReason)) {
                    sb2.append(" | page:");
                    sb2.append(pageDebugInfo != null ? pageDebugInfo.reason : null);
                }
                // The audio segment depends on an audio asset URL being known, not on audioStatus.
                // The status is reported only for pages that have audio.
                if (str16 != null) {
                    sb2.append(" | audio:");
                    sb2.append(mainActivity2.audioStatus);
                }
                if (!StringsKt.isBlank(currentState.lastEnrollmentFailureReason)) {
                    sb2.append(" | enrollment:");
                    sb2.append(currentState.lastEnrollmentFailureReason);
                }
                String sb3 = sb2.toString();
                Intrinsics.checkNotNullExpressionValue(sb3, "StringBuilder().apply(builderAction).toString()");
                // Stored at no more than 255 characters, so long reasons lose their tail segments
                // first.
                mainActivity2.installerLocalPath = StringsKt.take(sb3, 255);
                // The subtitle prefers the inspectable page URL, then the current view URL, then
                // "". The "-" placeholders from above are tested here, so they must not leak into
                // the subtitle.
                String str2;
                if (!Intrinsics.areEqual(str13, "-")) {
                    str2 = str13;
                } else {
                    str2 = null;
                }
                if (str2 == null) {
                    if (!Intrinsics.areEqual(str12, "-")) {
                        str2 = str12;
                    } else {
                        str2 = null;
                    }
                    if (str2 == null) {
                        str2 = "";
                    }
                }
                mainActivity2.lastSubtitle = str2;
                // pageTag receives the version name that is shown on the page.
                mainActivity2.pageTag = versionName;
                String bundleBubbleScoreText = "-";
                // The text report is built from the same snapshot values as the HTML, so the two
                // agree for this refresh.
                mainActivity2.installerVersion = mainActivity2.buildDeveloperReport(versionName, versionCode, inboxResult,
                        inspectablePageState, currentState, snapshot, buildDeviceReport, size, size2, size3, length,
                        unreadCached, str12, backupDiscoverySnapshot);
                // Free text always passes through escapeHtml before it is put into the markup.
                // Only yesNo results, numbers and fixed literals such as str18 are appended raw,
                // so any new text row must be escaped too.
                String escapeHtml = MainActivity.escapeHtml(str);
                String escapeHtml2 = MainActivity.escapeHtml(StringsKt.isBlank(trim) ? "Not set" : trim);
                String str18 = currentState.usernameReady ? "Ready to use" : "Not set yet";
                String escapeHtml3 = MainActivity.escapeHtml(currentState.installId);
                String escapeHtml4 = MainActivity.escapeHtml(versionName);
                String packageName = mainActivity2.getPackageName();
                Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
                String escapeHtml5 = MainActivity.escapeHtml(packageName);
                String str19 = Build.VERSION.RELEASE;
                // Build.VERSION.RELEASE falls back to the same "Unknown" label as the version
                // name.
                String escapeHtml6 = MainActivity.escapeHtml(str19 != null ? str19 : unknownLabel);
                int i14 = Build.VERSION.SDK_INT;
                String escapeHtml7 = MainActivity.escapeHtml(Build.MANUFACTURER + " " + Build.MODEL);
                String escapeHtml8 = MainActivity.escapeHtml(str12);
                WebView webView = mainActivity2.webView;
                // The page cannot render without an initialized webView. The uninitialized-property
                // exception is thrown, so the throw null after it is never reached.
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                String yesNo = MainActivity.yesNo(webView.canGoBack());
                // Each device report section is rendered as its own card. The backup items at 606
                // use the same helper with a different renderer kind.
                String joinToString = CollectionsKt.joinToString(buildDeviceReport.sections, "\n", "", "", -1, "...", new CardRenderer(mainActivity2, 16));
                int bubbleScore = mainActivity2.bubbleScore;
                String yesNo2 = MainActivity.yesNo(mainActivity2.isBubblesEnabled());
                String yesNo3 = MainActivity.yesNo(snapshot.enabled);
                String str21 = snapshot.activeVersion;
                String escapeHtml9 = MainActivity.escapeHtml(StringsKt.isBlank(str21) ? "-" : str21);
                int i15 = snapshot.activeHostCount;
                String formatOptionalLong = MainActivity.formatOptionalLong(snapshot.lastCheckAtMs);
                String yesNo4 = MainActivity.yesNo(currentState.deviceReady);
                String yesNo5 = MainActivity.yesNo(currentState.signatureReady);
                String yesNo6 = MainActivity.yesNo(currentState.identityKeyReady);
                String yesNo7 = MainActivity.yesNo(currentState.installIdReady);
                String yesNo8 = MainActivity.yesNo(currentState.deviceProfileReady);
                String yesNo9 = MainActivity.yesNo(currentState.enrollmentReady);
                String escapeHtml10 = MainActivity.escapeHtml(currentState.identityKeyStatus);
                String escapeHtml11 = MainActivity.escapeHtml(currentState.lastEnrollmentFailureReason);
                String formatOptionalLong2 = MainActivity.formatOptionalLong(currentState.lastEnrollmentAttemptAtMs);
                String formatOptionalLong3 = MainActivity.formatOptionalLong(currentState.lastSuccessfulEnrollmentAtMs);
                String escapeHtml12 = MainActivity.escapeHtml(currentState.deviceFingerprint);
                String escapeHtml13 = MainActivity.escapeHtml(currentState.appSignatureHash);
                String escapeHtml14 = MainActivity.escapeHtml(currentState.installId);
                String escapeHtml15 = MainActivity.escapeHtml(currentState.deviceProfileHash);
                String escapeHtml16 = MainActivity.escapeHtml(currentState.identityPublicKey);
                String str11;
                // The Messaging card gets the "warn" style whenever the fetch status is not "ok".
                if (Intrinsics.areEqual(inboxResult.debugStatus, "ok")) {
                    str11 = "";
                } else {
                    str11 = "warn";
                }
                String escapeHtml17 = MainActivity.escapeHtml(inboxResult.debugStatus);
                String escapeHtml18 = MainActivity.escapeHtml(inboxResult.debugReason);
                int i16 = inboxResult.unreadCount;
                int size4 = inboxResult.messages.size();
                Iterator it6 = inboxResult.messages.iterator();
                Long newest;
                // Every message needs a non-null createdTs: Long.compareTo throws on a null
                // argument, and a null first entry fails at the call. An empty inbox leaves newest
                // null, which goes to formatOptionalLong as is.
                if (!it6.hasNext()) {
                    newest = null;
                } else {
                    newest = ((InboxMessage) it6.next()).createdTs;
                    while (it6.hasNext()) {
                        Long candidate = ((InboxMessage) it6.next()).createdTs;
                        // Keeps the largest timestamp seen, so list order does not matter. For
                        // createdTs values 5, 9, 7 the result is 9.
                        if (((Comparable) newest).compareTo(candidate) < 0) {
                            newest = candidate;
                        }
                    }
                }
                String formatOptionalLong4 = MainActivity.formatOptionalLong(newest);
                String formatOptionalLong5 = MainActivity.formatOptionalLong(currentState.lastSuccessfulInboxFetchAtMs);
                String yesNo10 = MainActivity.yesNo(inboxResult.deviceReady);
                String yesNo11 = MainActivity.yesNo(inboxResult.signatureReady);
                String yesNo12 = MainActivity.yesNo(inboxResult.installIdReady);
                String yesNo13 = MainActivity.yesNo(inboxResult.deviceProfileReady);
                String yesNo14 = MainActivity.yesNo(inboxResult.enrollmentReady);
                String str22;
                // The Page card gets the "warn" style only when a page was captured but did not
                // match. With no page captured at all, there is no warning.
                if (pageMatch == null && inspectablePageState != null) {
                    str22 = "warn";
                } else {
                    str22 = "";
                }
                String escapeHtml19 = MainActivity.escapeHtml(str13);
                String escapeHtml20 = MainActivity.escapeHtml(str10);
                String yesNo15 = MainActivity.yesNo(pageMatch != null);
                String escapeHtml21 = MainActivity.escapeHtml(str14);
                String str3;
                if (pageMatch == null || (str3 = pageMatch.markerMode) == null) {
                    str3 = pageDebugInfo != null ? pageDebugInfo.markerMode : "-";
                }
                String escapeMarkerMode = MainActivity.escapeHtml(str3);
                String escapeMarkerAsset = MainActivity.escapeHtml(str15 == null ? "-" : str15);
                String escapePdfAsset = MainActivity.escapeHtml(str17 == null ? "-" : str17);
                String str4;
                if (eggX != null) {
                    // "%.3f" is formatted without an explicit Locale, so the default locale picks
                    // the decimal separator. 0.5 shows "0.500" in English and "0,500" where a
                    // comma is used.
                    str4 = String.format("%.3f", Arrays.copyOf(new Object[]{Float.valueOf(eggX.floatValue())}, 1));
                    Intrinsics.checkNotNullExpressionValue(str4, "format(this, *args)");
                } else {
                    str4 = "-";
                }
                String str5;
                if (eggY != null) {
                    str5 = String.format("%.3f", Arrays.copyOf(new Object[]{Float.valueOf(eggY.floatValue())}, 1));
                    Intrinsics.checkNotNullExpressionValue(str5, "format(this, *args)");
                } else {
                    str5 = "-";
                }
                // The marker size is known only from a match. Otherwise it shows "-".
                String markerSize = pageMatch != null ? Integer.valueOf(pageMatch.markerSizePx).toString() : "-";
                String yesNo16 = MainActivity.yesNo(pageCheck != null && pageCheck.autoRefreshOverlay);
                String formatOptionalLong6 = MainActivity.formatOptionalLong(
                        pageDebugInfo != null ? pageDebugInfo.activeUntilEpochSeconds : null);
                String formatOptionalLong7 = MainActivity.formatOptionalLong(
                        pageDebugInfo != null ? pageDebugInfo.nextActiveAtEpochSeconds : null);
                String formatOptionalLong8 = MainActivity.formatOptionalLong(
                        pageCheck != null ? pageCheck.nextRecheckAtEpochSeconds : null);
                int size5 = list.size();
                String probeSource;
                if (pageProbeDebugInfo == null || (probeSource = pageProbeDebugInfo.source) == null) {
                    probeSource = "-";
                }
                String escapeHtml22 = MainActivity.escapeHtml(probeSource);
                String probeSourceGroup;
                if (pageProbeDebugInfo == null || (probeSourceGroup = pageProbeDebugInfo.sourceGroup) == null) {
                    probeSourceGroup = "-";
                }
                String escapeHtml23 = MainActivity.escapeHtml(probeSourceGroup);
                String yesNo17 = pageProbeDebugInfo != null ? MainActivity.yesNo(pageProbeDebugInfo.requestSatisfied) : "-";
                String deviceScore = pageProbeDebugInfo != null
                        ? Integer.valueOf(pageProbeDebugInfo.deviceScore).toString()
                        : "-";
                // Shown as "pages / hosts / unmatched", for example "4 / 2 / 1". The IP triple
                // below uses the same layout.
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
                String decorativeBubbles;
                if (inspectablePageState == null) {
                    decorativeBubbles = "-";
                } else {
                    decorativeBubbles = MainActivity.yesNo(inspectablePageState.showsDecorativeBubbles);
                }
                String escapeHtml24 = MainActivity.escapeHtml(MainActivity.formatColorHex(
                        inspectablePageState != null ? inspectablePageState.decorativeBubbleColor : null));
                String str24 = currentState.lastFailedRequestEndpoint;
                String escapeHtml25 = MainActivity.escapeHtml(StringsKt.isBlank(str24) ? "-" : str24);
                int i17 = currentState.lastFailedRequestStatus;
                // A status of 0 or less means no failed request was recorded, and shows "-".
                String valueOf2 = i17 > 0 ? String.valueOf(i17) : "-";
                String str26 = currentState.lastFailedRequestReason;
                String escapeHtml26 = MainActivity.escapeHtml(StringsKt.isBlank(str26) ? "-" : str26);
                String formatOptionalLong9 = MainActivity.formatOptionalLong(currentState.lastFailedRequestAtMs);
                String yesNo18 = MainActivity.yesNo(z5);
                String str25 = "-";
                if (pageProbeDebugInfo != null && pageProbeDebugInfo.retryAfterSeconds != null) {
                    str25 = pageProbeDebugInfo.retryAfterSeconds.toString();
                }
                String disposition;
                if (pageProbeDebugInfo == null || (disposition = pageProbeDebugInfo.deviceDisposition) == null) {
                    disposition = "-";
                }
                String escapeHtml27 = MainActivity.escapeHtml(disposition);
                String escapeHtml28 = MainActivity.escapeHtml(MainActivity.formatSignedSeconds(currentState.serverClockDeltaMs));
                String formatOptionalLong10 = MainActivity.formatOptionalLong(currentState.lastServerClockSampleAtMs);
                String str28 = currentState.lastServerClockSampleEndpoint;
                String escapeHtml29 = MainActivity.escapeHtml(StringsKt.isBlank(str28) ? "-" : str28);
                String escapeFolder = MainActivity.escapeHtml(backupDiscoverySnapshot.folderPath);
                String yesNoDownloads = MainActivity.yesNo(backupDiscoverySnapshot.usesDownloadsFolder);
                String yesNoRestoreTree = MainActivity.yesNo(backupDiscoverySnapshot.restoreTreeConfigured);
                int bundleTotalFiles = backupDiscoverySnapshot.totalFiles;
                int bundleDuplicateFiles = backupDiscoverySnapshot.duplicateFiles;
                String yesNoBundlePresent = MainActivity.yesNo(backupDiscoverySnapshot.unifiedBundlePresent);
                int unifiedBookmarks = backupDiscoverySnapshot.unifiedBookmarksCount;
                int unifiedHistory = backupDiscoverySnapshot.unifiedHistoryCount;
                int unifiedMessages = backupDiscoverySnapshot.unifiedMessagesCount;
                int unifiedRewards = backupDiscoverySnapshot.unifiedRewardsCount;
                // The bundle score keeps "-" unless a bundle supplied a score.
                Integer num = backupDiscoverySnapshot.unifiedBubbleScore;
                if (num != null) {
                    String scoreText = num.toString();
                    if (scoreText != null) {
                        bundleBubbleScoreText = scoreText;
                    }
                }
                String yesNoSettings = MainActivity.yesNo(backupDiscoverySnapshot.unifiedSettingsPresent);
                String yesNoInstallId = MainActivity.yesNo(backupDiscoverySnapshot.unifiedInstallIdPresent);
                String formatSavedAt = MainActivity.formatOptionalLong(backupDiscoverySnapshot.unifiedSavedAt);
                String itemRows = CollectionsKt.joinToString(backupDiscoverySnapshot.items, "\n", "", "", -1, "...", new CardRenderer(mainActivity2, 15));
                // A single template assembled in order. The CSS classes declared here ("card",
                // "warn", "mono", "diag-row") are the ones the rows below rely on. Every variable
                // part is appended between fixed fragments.
                StringBuilder sb5 = new StringBuilder("\n            <!doctype html>\n            <html lang=\"en\">\n            <head>\n              <meta charset=\"utf-8\">\n              <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n              <title>scavnj Developer Debugging</title>\n              <style>\n                body { margin: 0; font-family: -apple-system, BlinkMacSystemFont, \"Segoe UI\", sans-serif; background: #eff4f1; color: #173225; }\n                .shell { max-width: 920px; margin: 0 auto; padding: 24px 16px 40px; }\n                .hero { background: #fff; border: 1px solid #dce9e0; border-radius: 22px; padding: 22px; box-shadow: 0 10px 26px rgba(17, 56, 30, 0.05); margin-bottom: 14px; }\n                h1 { margin: 0 0 8px; font-size: 30px; }\n                .sub { margin: 0; color: #5f786b; line-height: 1.5; }\n                .actions { display: flex; gap: 10px; margin-top: 18px; flex-wrap: wrap; }\n                a { text-decoration: none; border-radius: 999px; padding: 10px 14px; font-weight: 700; font-size: 14px; }\n                a.primary { background: #18a957; color: #fff; }\n                a.secondary { background: #edf3ef; color: #25453a; }\n                .grid { display: grid; gap: 14px; }\n                .card { background: #fff; border: 1px solid #dce9e0; border-radius: 20px; padding: 18px; box-shadow: 0 10px 26px rgba(17, 56, 30, 0.05); }\n                h2 { margin: 0 0 12px; font-size: 19px; }\n                .diag-grid { display: grid; gap: 8px; }\n                .diag-row { display: flex; flex-direction: column; align-items: stretch; gap: 6px; padding: 10px 12px; border-radius: 12px; background: #f6faf7; font-size: 14px; }\n                .diag-row span { color: #5f786b; }\n                .diag-row strong { min-width: 0; color: #173225; white-space: normal; word-break: break-word; overflow-wrap: anywhere; }\n                .small { margin-top: 10px; color: #6e867a; font-size: 13px; line-height: 1.5; }\n                .warn { background: #fff6ea; border-color: #f0ddbf; }\n                .mono { font-family: ui-monospace, SFMono-Regular, Menlo, Consolas, monospace; font-size: 13px; }\n                .username-grid { display: grid; gap: 10px; }\n                .username-row { display: flex; gap: 10px; flex-wrap: wrap; align-items: center; }\n                .username-input { flex: 1 1 220px; border: 1px solid #dce9e0; border-radius: 14px; padding: 11px 12px; font: inherit; font-size: 15px; color: #173225; background: #fbfdfc; }\n                .username-input:focus { outline: 2px solid rgba(24, 169, 87, 0.22); outline-offset: 2px; }\n                .page-nav { display: flex; justify-content: space-between; align-items: center; gap: 12px; margin: 0 0 22px; flex-wrap: wrap; }\n.nav-button { text-decoration: none; border-radius: 999px; padding: 10px 14px; font-weight: 700; font-size: 14px; }\n.nav-button-primary { background: #18a957; color: #fff; }\n.nav-button-share { width: 90%; text-align: center; background: #e2efe5; color: #234637; }\n.nav-button-menu { width: 90%; background: #e4e6e2; color: #4a554d; }\n@media (max-width: 640px) {\n  .page-nav { flex-direction: column; align-items: stretch; }\n  .nav-button { width: 90%; text-align: center; }\n}\n              </style>\n            </head>\n            <body>\n              <div class=\"shell\">\n                <div class=\"page-nav\">\n  <a class=\"nav-button nav-button-share\" href=\"scavnj://share-app\">Like SCAVNJ? Share it!</a>\n  <a class=\"nav-button nav-button-primary\" href=\"scavnj://browser-return\">Back to Browser</a>\n  <a class=\"nav-button nav-button-menu\" href=\"scavnj://menu-open\">Back to Menu</a>\n</div>\n                <div class=\"hero\">\n                  <h1>Developer Debugging</h1>\n                  <p class=\"sub\">");
                sb5.append(escapeHtml);
                sb5.append("</p>\n                <div class=\"actions\">\n                    <a class=\"primary\" href=\"scavnj://developer-refresh\">Refresh developer data</a>\n                    <a class=\"secondary\" href=\"scavnj://developer-submit\">Send Report</a>\n                </div>\n                </div>\n\n                <div class=\"grid\">\n                  <div class=\"card\">\n                    <h2>Profile</h2>\n                    <div class=\"diag-grid\">\n                      <div class=\"diag-row\"><span>Current username</span><strong>");
                sb5.append(escapeHtml2);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Status</span><strong>");
                sb5.append(str18);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Install ID</span><strong class=\"mono\">");
                sb5.append(escapeHtml3);
                sb5.append("</strong></div>\n                    </div>\n                    <div class=\"actions\" style=\"margin-top: 14px;\">\n                      <a class=\"primary\" href=\"scavnj://profile\">Open Profile</a>\n                    </div>\n                    <div class=\"small\">Username creation moved to the Profile page so it stays easy to find from the main menu.</div>\n                  </div>\n\n                  <div class=\"card\">\n                    <h2>App and Device</h2>\n                    <div class=\"diag-grid\">\n                      <div class=\"diag-row\"><span>Version</span><strong>");
                sb5.append(escapeHtml4);
                sb5.append(" (");
                sb5.append(versionCode);
                sb5.append(")</strong></div>\n                      <div class=\"diag-row\"><span>Package</span><strong class=\"mono\">");
                sb5.append(escapeHtml5);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Android</span><strong>");
                sb5.append(escapeHtml6);
                sb5.append(" (SDK ");
                sb5.append(i14);
                sb5.append(")</strong></div>\n                      <div class=\"diag-row\"><span>Device</span><strong>");
                sb5.append(escapeHtml7);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Current view URL</span><strong class=\"mono\">");
                sb5.append(escapeHtml8);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Browser can go back</span><strong>");
                sb5.append(yesNo);
                sb5.append("</strong></div>\n                    </div>\n                  </div>\n\n                  ");
                sb5.append(joinToString);
                sb5.append("\n\n                  <div class=\"card\">\n                    <h2>Storage and Features</h2>\n                    <div class=\"diag-grid\">\n                      <div class=\"diag-row\"><span>Bookmarks</span><strong>");
                sb5.append(size);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>History</span><strong>");
                sb5.append(size2);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Rewards</span><strong>");
                sb5.append(size3);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Cached messages</span><strong>");
                sb5.append(length);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Unread cached messages</span><strong>");
                sb5.append(unreadCached);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bubble score</span><strong>");
                sb5.append(bubbleScore);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bubbles enabled</span><strong>");
                sb5.append(yesNo2);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Ad blocking enabled</span><strong>");
                sb5.append(yesNo3);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Adblock rules version</span><strong>");
                sb5.append(escapeHtml9);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Adblock host count</span><strong>");
                sb5.append(i15);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Adblock last check</span><strong>");
                sb5.append(formatOptionalLong);
                sb5.append("</strong></div>\n                    </div>\n                    <div class=\"small\">Native Android push notifications are not implemented. Inbox badges come from in-app fetches, not OS notification permissions.</div>\n                  </div>\n\n                  <div class=\"card\">\n                    <h2>Identity and Enrollment</h2>\n                    <div class=\"diag-grid\">\n                      <div class=\"diag-row\"><span>Device fingerprint ready</span><strong>");
                sb5.append(yesNo4);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>App signature ready</span><strong>");
                sb5.append(yesNo5);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Identity key ready</span><strong>");
                sb5.append(yesNo6);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Install ID ready</span><strong>");
                sb5.append(yesNo7);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Device profile ready</span><strong>");
                sb5.append(yesNo8);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Enrollment ready</span><strong>");
                sb5.append(yesNo9);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Identity key source</span><strong>");
                sb5.append(escapeHtml10);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Last enrollment reason</span><strong class=\"mono\">");
                sb5.append(escapeHtml11);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Last enrollment attempt</span><strong>");
                sb5.append(formatOptionalLong2);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Last successful enrollment</span><strong>");
                sb5.append(formatOptionalLong3);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Device fingerprint</span><strong class=\"mono\">");
                sb5.append(escapeHtml12);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>App signature</span><strong class=\"mono\">");
                sb5.append(escapeHtml13);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Install ID</span><strong class=\"mono\">");
                sb5.append(escapeHtml14);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Device profile</span><strong class=\"mono\">");
                sb5.append(escapeHtml15);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Identity public key</span><strong class=\"mono\">");
                sb5.append(escapeHtml16);
                sb5.append("</strong></div>\n                    </div>\n                  </div>\n\n                  <div class=\"card ");
                sb5.append(str11);
                sb5.append("\">\n                    <h2>Messaging</h2>\n                    <div class=\"diag-grid\">\n                      <div class=\"diag-row\"><span>Fetch status</span><strong>");
                sb5.append(escapeHtml17);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Reason</span><strong class=\"mono\">");
                sb5.append(escapeHtml18);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Unread count</span><strong>");
                sb5.append(i16);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Message count</span><strong>");
                sb5.append(size4);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Newest message</span><strong>");
                sb5.append(formatOptionalLong4);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Last successful inbox fetch</span><strong>");
                sb5.append(formatOptionalLong5);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Device identity ready</span><strong>");
                sb5.append(yesNo10);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>App signature ready</span><strong>");
                sb5.append(yesNo11);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Install ID ready</span><strong>");
                sb5.append(yesNo12);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Device profile ready</span><strong>");
                sb5.append(yesNo13);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Enrollment ready</span><strong>");
                sb5.append(yesNo14);
                sb5.append("</strong></div>\n                    </div>\n                  </div>\n\n                  <div class=\"card ");
                sb5.append(str22);
                sb5.append("\">\n                    <h2>Page and Overlay</h2>\n                    <div class=\"diag-grid\">\n                      <div class=\"diag-row\"><span>Inspectable browser page</span><strong class=\"mono\">");
                sb5.append(escapeHtml19);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Page title present</span><strong>");
                sb5.append(escapeHtml20);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Page match</span><strong>");
                sb5.append(yesNo15);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Reason</span><strong class=\"mono\">");
                sb5.append(escapeHtml21);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Marker mode</span><strong>");
                sb5.append(escapeMarkerMode);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Marker asset</span><strong class=\"mono\">");
                sb5.append(escapeMarkerAsset);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>PDF asset</span><strong class=\"mono\">");
                sb5.append(escapePdfAsset);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Egg x / y</span><strong>");
                sb5.append(str4);
                sb5.append(" / ");
                sb5.append(str5);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Marker size</span><strong>");
                sb5.append(markerSize);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Auto overlay update</span><strong>");
                sb5.append(yesNo16);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Active until</span><strong>");
                sb5.append(formatOptionalLong6);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Next active</span><strong>");
                sb5.append(formatOptionalLong7);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Next recheck</span><strong>");
                sb5.append(formatOptionalLong8);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Overlay markers</span><strong>");
                sb5.append(size5);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Egg markers</span><strong>");
                sb5.append(eggCount);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Page probe source</span><strong class=\"mono\">");
                sb5.append(escapeHtml22);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Probe source group</span><strong>");
                sb5.append(escapeHtml23);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Probe request satisfied</span><strong>");
                sb5.append(yesNo17);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Device probe score</span><strong>");
                sb5.append(deviceScore);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Device pages / hosts / unmatched</span><strong>");
                sb5.append(devicePages);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>IP probe score</span><strong>");
                sb5.append(ipScore);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>IP pages / hosts / unmatched</span><strong>");
                sb5.append(ipPages);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Decorative bubbles</span><strong>");
                sb5.append(decorativeBubbles);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Decorative marker count</span><strong>");
                sb5.append(decorativeCount);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Decorative bubble color</span><strong class=\"mono\">");
                sb5.append(escapeHtml24);
                sb5.append("</strong></div>\n                    </div>\n                  </div>\n\n                  <div class=\"card\">\n                    <h2>Requests and Clock</h2>\n                    <div class=\"diag-grid\">\n                      <div class=\"diag-row\"><span>Last failed endpoint</span><strong class=\"mono\">");
                sb5.append(escapeHtml25);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Last failed HTTP status</span><strong>");
                sb5.append(valueOf2);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Last failed reason</span><strong class=\"mono\">");
                sb5.append(escapeHtml26);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Last failed at</span><strong>");
                sb5.append(formatOptionalLong9);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Page probe blocked</span><strong>");
                sb5.append(yesNo18);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Probe retry-after</span><strong>");
                sb5.append(str25);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Probe disposition</span><strong>");
                sb5.append(escapeHtml27);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Server clock delta vs device</span><strong>");
                sb5.append(escapeHtml28);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Server clock sampled at</span><strong>");
                sb5.append(formatOptionalLong10);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Server clock sample endpoint</span><strong class=\"mono\">");
                sb5.append(escapeHtml29);
                sb5.append("</strong></div>\n                    </div>\n                  </div>\n\n                  <div class=\"card\">\n                    <h2>Backup Discovery</h2>\n                    <div class=\"diag-grid\">\n                      <div class=\"diag-row\"><span>Backup folder</span><strong class=\"mono\">");
                sb5.append(escapeFolder);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Downloads folder storage</span><strong>");
                sb5.append(yesNoDownloads);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Restore tree configured</span><strong>");
                sb5.append(yesNoRestoreTree);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Total backup files found</span><strong>");
                sb5.append(bundleTotalFiles);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Duplicate backup files</span><strong>");
                sb5.append(bundleDuplicateFiles);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Unified backup bundle present</span><strong>");
                sb5.append(yesNoBundlePresent);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bundle bookmarks</span><strong>");
                sb5.append(unifiedBookmarks);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bundle history</span><strong>");
                sb5.append(unifiedHistory);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bundle messages</span><strong>");
                sb5.append(unifiedMessages);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bundle rewards</span><strong>");
                sb5.append(unifiedRewards);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bundle bubble score</span><strong>");
                sb5.append(bundleBubbleScoreText);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bundle local settings</span><strong>");
                sb5.append(yesNoSettings);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bundle install ID</span><strong>");
                sb5.append(yesNoInstallId);
                sb5.append("</strong></div>\n                      <div class=\"diag-row\"><span>Bundle saved at</span><strong>");
                sb5.append(formatSavedAt);
                String obj8 = StringsKt.trimIndent(sb5.append("</strong></div>\n                      ").append(itemRows)
                        .append("\n                    </div>\n                  </div>\n                </div>\n              </div>\n            </body>\n            </html>\n        ")
                        .toString());
                WebView webView2 = ((MainActivity) this.owner).webView;
                if (webView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // The page is loaded as data with an https base URL, so it has a web origin
                // instead of a data: origin. The history URL is null.
                webView2.loadDataWithBaseURL("https://www.treasure-hunt.example/developer/", obj8, "text/html", "UTF-8", null);
                return;
            }
            default: {
                Activity activity = (MainActivity) this.owner;
                Function1 resultCallback = (Function1) this.payload;
                // UI work is posted with runOnUiThread, because this task may run off the main
                // thread.
                activity.runOnUiThread(new UiRunnable(activity, result, resultCallback, 7));
                return;
            }
        }
    }

    /**
     * The job for each kind. obj is what the suspend step produced: a database for kinds 0 and 1,
     * a typed result otherwise. UI kinds return Unit after posting their work.
     */
    @Override
    public final Object invoke(Object obj) {
        Unit done = Unit.INSTANCE;
        int i = this.kind;
        Object obj2 = this.payload;
        Object obj3 = this.owner;
        switch (i) {
            case 0:
                return runDatabaseAction((SQLiteDatabase) obj);
            // Kinds 0 and 1 share runDatabaseAction, which branches on kind again.
            case 1:
                return runDatabaseAction((SQLiteDatabase) obj);
            // The acknowledgement must be non-null. The node and the result go to the UI thread
            // together.
            case 2: {
                GraffitiAckResult graffitiAckResult = (GraffitiAckResult) obj;
                Intrinsics.checkNotNullParameter(graffitiAckResult, "result");
                Activity activity = (MainActivity) obj3;
                TreasureNode treasureNode = (TreasureNode) obj2;
                activity.runOnUiThread(new UiRunnable(treasureNode, graffitiAckResult, activity, 4));
                return done;
            }
            case 3:
                buildDebugPage((MessageInbox) obj);
                return done;
            // The list result must be non-null before it is posted with the list from payload.
            case 4: {
                ListResult listResult = (ListResult) obj;
                Intrinsics.checkNotNullParameter(listResult, "result");
                Activity activity = (MainActivity) obj3;
                List list = (List) obj2;
                activity.runOnUiThread(new UiRunnable(listResult, list, activity, 6));
                return done;
            }
            // Unknown kinds go through buildDebugPage too, which passes them to its callback
            // branch.
            default:
                buildDebugPage((MessageInbox) obj);
                return done;
        }
    }
}
