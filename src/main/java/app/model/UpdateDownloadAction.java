/*
 * Wraps three update-prompt buttons for one pending update as no-argument Kotlin functions. Kind 0
 * downloads the update package. Kind 1 replaces the current dialog with install instructions that
 * offer the download again. Any other kind records the version as dismissed. Each kind closes
 * activeDialog if one is open.
 */
package app.model;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;

import com.treasure.browser.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class UpdateDownloadAction extends Lambda implements Function0 {

    /**
     * 0 downloads, 1 shows instructions, and any other value records a dismissal.
     */
    public final int kind;

    public UpdateDownloadAction(MainActivity mainActivity, UpdateInfo updateInfo, int kind) {
        super(0);
        this.kind = kind;
        this.activity = mainActivity;
        this.update = updateInfo;
    }

    public final MainActivity activity;
    public final UpdateInfo update;

    @Override
    public final Object invoke() {
        Unit done = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                perform();
                return done;
            case 1:
                perform();
                return done;
            default:
                perform();
                return done;
        }
    }

    public final void perform() {
        switch (this.kind) {
            case 0: {
                AlertDialog activeDialog = this.activity.activeDialog;
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
                // Any exception, including one for an uninitialized webView, is caught and
                // ignored. A failed enqueue therefore only closes the dialog, with no other
                // feedback.
                try {
                    UpdateInfo updateInfo = this.update;
                    MainActivity mainActivity = this.activity;
                    String downloadUrl = updateInfo.downloadUrl;
                    WebView webView = mainActivity.webView;
                    if (webView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                    // Sends the WebView's user agent with the request, along with the
                    // package-archive MIME type, the update's file name and its version.
                    mainActivity.enqueueDownload(downloadUrl, webView.getSettings().getUserAgentString(), null, "application/vnd.android.package-archive", this.update.downloadFileName, updateInfo.latestVersion, true);
                    break;
                } catch (Exception ignored) {
                }
                break;
            }
            case 1: {
                AlertDialog activeDialog = this.activity.activeDialog;
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
                dialogBuilder.setTitle("Install huntportal");
                dialogBuilder.setMessage("1. Downloading the APK is not the same as installing it.\n\n2. After the download finishes, open the APK from Downloads.\n\n3. Tap Install or Upgrade.\n\n4. When Android finishes, tap Open.\n\n5. If Android blocks the install, allow installs from this source and try the APK again.");
                // The positive button passes the same update and activity to DialogClickListener
                // with kind 1. The negative button has no listener, so it only closes the dialog.
                dialogBuilder.setPositiveButton("Download Update", new DialogClickListener(this.update, this.activity, 1));
                dialogBuilder.setNegativeButton("Remind Me Later", null);
                // The new dialog is shown but is not stored in activeDialog here.
                dialogBuilder.show();
                break;
            }
            default: {
                UpdateInfo updateInfo = this.update;
                MainActivity mainActivity = this.activity;
                String version = updateInfo.latestVersion;
                Intrinsics.checkNotNullParameter(mainActivity, "context");
                Intrinsics.checkNotNullParameter(version, "version");
                // Stores the version, with surrounding whitespace trimmed, under dismissed_version
                // in the private app_update_alerts preferences. apply saves asynchronously, so the
                // call does not wait for the write to disk.
                mainActivity.getApplicationContext().getSharedPreferences("app_update_alerts", Context.MODE_PRIVATE).edit().putString("dismissed_version", StringsKt.trim(version).toString()).apply();
                AlertDialog activeDialog = this.activity.activeDialog;
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
                break;
            }
        }
    }
}
