/*
 * Dialog button handler whose behavior depends on kind. Kind 0 treats target as SharedPreferences
 * and records that the restore prompt was shown. Any other kind treats target as the activity and
 * wipes local data: named preference files, cached JSON files, stored backups and a keystore
 * identity entry. It then resets the identity, enrollment, error and pairing state held in
 * ApiClient's static fields, zeroes the activity's in-memory state, refreshes the UI and loads the
 * bundled start page.
 */
package app.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.treasure.browser.MainActivity;

import java.security.KeyStore;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ResetDataClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Its type must match kind: SharedPreferences for 0 and the activity otherwise, or the cast in
     * onClick throws ClassCastException.
     */
    public final Object target;

    public ResetDataClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                SharedPreferences prefs = (SharedPreferences) target;
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a reader right after this already sees true.
                prefs.edit().putBoolean("restore_prompt_shown", true).apply();
                break;
            default:
                MainActivity activity = (MainActivity) target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Each clear().apply() empties one whole preferences file by name; a file that was
                // never created simply stays empty.
                activity.getSharedPreferences("browser_bookmarks", Context.MODE_PRIVATE).edit().clear().apply();
                activity.getSharedPreferences("browser_history", Context.MODE_PRIVATE).edit().clear().apply();
                activity.getSharedPreferences("reward_codes", Context.MODE_PRIVATE).edit().clear().apply();
                activity.getSharedPreferences("bubble_score", Context.MODE_PRIVATE).edit().clear().apply();
                activity.getSharedPreferences("bubble_shape_of_day", Context.MODE_PRIVATE).edit().clear().apply();
                activity.getSharedPreferences("browser_connections", Context.MODE_PRIVATE).edit().clear().apply();
                activity.getSharedPreferences("browser_bubbles", Context.MODE_PRIVATE).edit().clear().apply();
                activity.getSharedPreferences("claimed_page_state", Context.MODE_PRIVATE).edit().clear().apply();
                activity.getSharedPreferences("adblock_rules", Context.MODE_PRIVATE).edit().clear().apply();
                activity.getSharedPreferences("restore_state", Context.MODE_PRIVATE).edit().clear().apply();
                // Cached files are removed by name through the activity, after the preferences are
                // cleared.
                activity.clearCachedFile("scavnj_backup_bundle.json");
                activity.clearCachedFile("scavnj_bookmarks.json");
                activity.clearCachedFile("scavnj_history.json");
                activity.clearCachedFile("scavnj_messages.json");
                activity.clearCachedFile("scavnj_rewards.json");
                activity.clearCachedFile("scavnj_bubble_score.json");
                activity.clearCachedFile("scavnj_local_settings.json");
                String previousUsername = ApiClient.username;
                // An exception anywhere in this block ends it early, so a failure while clearing
                // backups leaves the keystore entry in place; the handler still goes on to reset
                // the in-memory state below.
                try {
                    activity.getSharedPreferences("hunt_cache", Context.MODE_PRIVATE).edit().clear().apply();
                    ApiClient.clearBackupFiles(activity);
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    // An AndroidKeyStore instance must be loaded, here with no parameters, before
                    // aliases can be queried or deleted.
                    keyStore.load(null);
                    if (keyStore.containsAlias("treasure_hunt_identity")) {
                        keyStore.deleteEntry("treasure_hunt_identity");
                    }
                } catch (Exception e) {
                }
                // These are static fields, so the reset applies to the whole process; each goes
                // back to its empty or initial value, and enrollmentState and identityStatus get
                // their starting strings rather than empty ones.
                ApiClient.username = "";
                ApiClient.appSignature = "";
                ApiClient.publicKey = "";
                ApiClient.installId = "";
                ApiClient.deviceProfile = "";
                ApiClient.deviceFingerprint = "";
                ApiClient.enrolled = false;
                ApiClient.lastEnrollAttemptMillis = 0L;
                ApiClient.enrollmentState = "enrollment_not_attempted";
                ApiClient.enrolledAtMillis = 0L;
                ApiClient.lastRefreshMillis = 0L;
                ApiClient.lastErrorPath = "";
                ApiClient.lastErrorCode = 0;
                ApiClient.lastErrorMessage = "";
                ApiClient.lastErrorMillis = 0L;
                // Set to null rather than 0, which keeps a missing offset distinct from a measured
                // offset of zero.
                ApiClient.serverClockOffsetMillis = null;
                ApiClient.serverClockSampleMillis = 0L;
                ApiClient.lastResponsePath = "";
                ApiClient.identityStatus = "unknown";
                ApiClient.pairingCode = "";
                ApiClient.pairingExpiresTs = 0L;
                ApiClient.pairingTtlSeconds = 0L;
                ApiClient.pairedDevices = CollectionsKt.emptyList();
                // In-memory activity state is zeroed after storage, so the UI refresh below reads
                // only cleared values.
                activity.bubbleScore = 0;
                activity.lastInbox = null;
                activity.lastConnectionList = null;
                activity.currentIndex = 0;
                activity.lastPageCheck = null;
                activity.pendingPageState = null;
                // The UI updates run only after all state is reset, so labels, badges and the
                // panel reflect the wiped data.
                activity.updateBubblesToggle();
                activity.updateAdBlockLabel();
                activity.updateUnreadBadges(null);
                activity.updateConnectionsUnread(null);
                activity.hideSessionPanel();
                activity.refreshUi(true);
                WebView webView = activity.webView;
                // webView is set outside this class; if it was never set, this throws before the
                // start page or the confirmation message.
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // The old back stack is cleared once the start page has loaded, so the page shown
                // now goes too.
                activity.clearHistoryOnLoad = true;
                // Loads a page bundled in the app's assets, so the reset screen needs no network.
                webView.loadUrl("file:///android_asset/start.html");
                activity.showMessage("Local scavnj data and backups were deleted from this device");
                break;
        }
    }
}
