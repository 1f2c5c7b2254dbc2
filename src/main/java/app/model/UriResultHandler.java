/*
 * Receives activity-result URIs for two flows chosen by mode. Mode 1 takes a picked folder, keeps
 * access to it, saves it in preferences and starts a backup restore from it. Any other mode hands
 * the picked Uri, or null, to the ValueCallback stored in activity.fileCallback. Any failure to
 * take persistable permission is swallowed, so each flow still goes on with whatever access the
 * result already grants.
 */
package app.model;

import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.treasure.browser.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class UriResultHandler {
    public final int mode;
    public final MainActivity activity;

    public UriResultHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void onActivityResult(Object result) {
        switch (mode) {
            case 1:
                Uri treeUri = (Uri) result;
                MainActivity mainActivity = this.activity;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // A null Uri means the picker closed without a choice.
                if (treeUri == null) {
                    mainActivity.showMessage("Restore canceled");
                } else {
                    try {
                        // Flag 3 asks for both read (1) and write (2) access to persist across
                        // restarts.
                        mainActivity.getContentResolver().takePersistableUriPermission(treeUri, 3);
                    } catch (Exception e) {
                    }
                    String uriString = treeUri.toString();
                    // The tree URI is saved before the restore starts. apply writes it in the
                    // background.
                    mainActivity.getSharedPreferences("restore_state", Context.MODE_PRIVATE).edit().putString("restore_tree_uri", uriString).apply();
                    mainActivity.restoreBackupFolder(true, treeUri);
                }
                return;
            default:
                Uri uri = (Uri) result;
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                final ValueCallback<Uri[]> callback = activity.fileCallback;
                // The field is cleared before the callback runs, so a callback receives at most
                // one value and a later request can store a new one.
                activity.fileCallback = null;
                if (uri != null) {
                    try {
                        // Flag 1 asks for persistent read access only.
                        activity.getContentResolver().takePersistableUriPermission(uri, 1);
                    } catch (Exception e) {
                    }
                    if (callback != null) {
                        callback.onReceiveValue(new Uri[]{uri});
                    }
                } else if (callback != null) {
                    // A null value tells the waiting callback that no file was chosen.
                    callback.onReceiveValue(null);
                }
                return;
        }
    }
}
