/*
 * Carries out the button action of two MainActivity dialogs. For which 0, data is the
 * SharedPreferences where the restore prompt is marked as shown, and then a folder tree picker
 * opens under RESTORE_FOLDER_REQUEST_CODE. Any other value treats data as an UpdateInfo. The
 * activity then either queues the installer download or, when the info is null, navigates to the
 * download page.
 */
package app.model;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.treasure.browser.MainActivity;

import kotlin.jvm.internal.Intrinsics;

// Click handler for MainActivity dialogs; which selects the action and data carries its argument.
public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction; every value other than 0 selects the update branch.
     */
    public final int which;
    public final MainActivity activity;
    public final Object data;

    public DialogClickListener(Object data, MainActivity activity, int which) {
        this.which = which;
        this.data = data;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        switch (which) {
            case 0: {
                MainActivity mainActivity = activity;
                // Throws if the activity is null, before the preference is written or the picker
                // opens.
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                ((SharedPreferences) data).edit().putBoolean("restore_prompt_shown", true).apply();
                mainActivity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), MainActivity.RESTORE_FOLDER_REQUEST_CODE);
                break;
            }
            default: {
                MainActivity mainActivity = activity;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // A non-null data that is not an UpdateInfo fails this cast before the try block
                // starts, so that exception is not caught here.
                UpdateInfo info = (UpdateInfo) data;
                if (info != null) {
                    try {
                        String downloadUrl = info.downloadUrl;
                        WebView webView = mainActivity.webView;
                        // If webView is not yet set, this throws inside the try, and the catch
                        // below ends the click without a download.
                        if (webView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                            throw null;
                        }
                        // The WebView's current user agent goes with the request. The file is
                        // typed as an Android package archive, using the file name and version
                        // from the update info.
                        mainActivity.enqueueDownload(
                                downloadUrl,
                                webView.getSettings().getUserAgentString(),
                                null,
                                "application/vnd.android.package-archive",
                                info.downloadFileName,
                                info.latestVersion,
                                true
                        );
                    } catch (Exception e) {
                    }
                } else {
                    mainActivity.navigateTo("https://www.wayfarer.example/public/html/download.html");
                }
                break;
            }
        }
    }
}
