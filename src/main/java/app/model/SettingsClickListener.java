package app.model;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.treasure.browser.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Settings row handler. Action 0 toggles ad blocking; any other value toggles bubbles.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public SettingsClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                MainActivity act = this.activity;
                int requestCode = MainActivity.REQUEST_CODE;

                // Each throwUninitialized is followed by throw null, so this branch never
                // continues past a missing view.
                Intrinsics.checkNotNullParameter(act, "this$0");
                LinearLayout contentLayout = act.settingsSectionContent;
                if (contentLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsSectionContent");
                    throw null;
                }
                TextView arrowView = act.txtSettingsSectionArrow;
                if (arrowView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtSettingsSectionArrow");
                    throw null;
                }
                MainActivity.collapseLayout(contentLayout, arrowView);
                Context appContext = act.getApplicationContext();
                AdBlockManager.appContext = appContext;
                // The new state is the inverse of the current one, read (with the context set)
                // before anything is written.
                boolean newState = !AdBlockManager.isEnabled();
                appContext.getSharedPreferences("adblock_rules", 0).edit()
                        .putBoolean("enabled", newState).apply();
                act.writeBackupBundle();
                act.updateAdBlockLabel();
                // The reload comes only after the preference, backup and label are updated.
                WebView webView = act.webView;
                if (webView != null) {
                    webView.reload();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            }
            default: {
                int requestCode = MainActivity.REQUEST_CODE;
                MainActivity act = this.activity;
                Intrinsics.checkNotNullParameter(act, "this$0");
                LinearLayout contentLayout = act.settingsSectionContent;
                if (contentLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsSectionContent");
                    throw null;
                }
                TextView arrowView = act.txtSettingsSectionArrow;
                if (arrowView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtSettingsSectionArrow");
                    throw null;
                }
                MainActivity.collapseLayout(contentLayout, arrowView);

                boolean newState = !act.isBubblesEnabled();
                act.getSharedPreferences("browser_bubbles", 0).edit()
                        .putBoolean("bubbles_enabled", newState).apply();
                act.writeBackupBundle();
                act.updateBubblesToggle();

                // maybeShowTreasure runs only when bubbles are being turned on and the current URL
                // is not blank. The page is reloaded in both cases.
                if (newState) {
                    if (!StringsKt.isBlank(act.currentUrl)) {
                        act.maybeShowTreasure(act.currentUrl);
                    }
                }

                act.loadCurrentPage();
                break;
            }
        }
    }
}
