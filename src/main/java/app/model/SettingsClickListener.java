/*
 * Handles clicks on two settings toggles, chosen by action: 0 flips ad blocking and reloads the
 * web view, and any other value flips page bubbles and reloads the current page. Both branches
 * first collapse the settings section. They then save the inverted flag to SharedPreferences,
 * write the backup bundle and refresh the toggle's label, in that order.
 */
package app.model;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.treasure.browser.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public SettingsClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 selects the ad-block branch; every other value, negative ones included, falls to
        // default.
        switch (this.action) {
            case 0: {
                MainActivity activity = this.activity;

                Intrinsics.checkNotNullParameter(activity, "this$0");
                LinearLayout contentLayout = activity.settingsSectionContent;
                // Both views must be set before a click. If either is null, the call always throws
                // UninitializedPropertyAccessException, so the throw below it is never reached and
                // nothing is toggled.
                if (contentLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsSectionContent");
                    throw null;
                }
                TextView arrowView = activity.txtSettingsSectionArrow;
                if (arrowView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtSettingsSectionArrow");
                    throw null;
                }
                MainActivity.collapseSection(contentLayout, arrowView);
                Context appContext = activity.getApplicationContext();
                AdBlockManager.appContext = appContext;
                // The new state is the inverse of the current one, read (with the context set)
                // before anything is written.
                boolean newState = !AdBlockManager.isEnabled();
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so later reads through these preferences already see the new value.
                appContext.getSharedPreferences("adblock_rules", Context.MODE_PRIVATE).edit()
                        .putBoolean("enabled", newState).apply();
                activity.writeBackupBundle();
                activity.updateAdBlockLabel();
                WebView webView = activity.webView;
                // The web view is checked last, so if it is unset, the toggle has already been
                // saved and backed up when the exception is thrown.
                if (webView != null) {
                    webView.reload();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            }
            default: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                LinearLayout contentLayout = activity.settingsSectionContent;
                if (contentLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsSectionContent");
                    throw null;
                }
                TextView arrowView = activity.txtSettingsSectionArrow;
                if (arrowView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtSettingsSectionArrow");
                    throw null;
                }
                MainActivity.collapseSection(contentLayout, arrowView);

                // Unlike the ad-block branch, the state is read from the activity and written to
                // the activity's own preferences.
                boolean newState = !activity.isBubblesEnabled();
                activity.getSharedPreferences("browser_bubbles", Context.MODE_PRIVATE).edit()
                        .putBoolean("bubbles_enabled", newState).apply();
                activity.writeBackupBundle();
                activity.updateBubblesToggle();

                if (newState) {
                    // Runs only when bubbles were just turned on and the URL is not empty or
                    // whitespace-only.
                    if (!StringsKt.isBlank(activity.currentUrl)) {
                        activity.maybeShowTreasure(activity.currentUrl);
                    }
                }

                // Reached whether bubbles were turned on or off.
                activity.loadCurrentPage();
                break;
            }
        }
    }
}
