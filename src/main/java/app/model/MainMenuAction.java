/*
 * Adapts one of five main-menu actions on the activity to a no-argument Kotlin function, so a
 * button can run it. The kind fixed at construction selects the action.
 */
package app.model;

import android.app.AlertDialog;

import com.treasure.browser.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Button callback whose kind picks one menu action. Every kind runs perform() and returns
 * Unit.INSTANCE, so callers never get a kind-specific result.
 */
public final class MainMenuAction extends Lambda implements Function0 {

    /**
     * 0 opens downloads, 1 checks installer status, 2 closes the dialog field and opens the
     * download page, and 3 opens unknown-sources settings. Any other value closes activeDialog.
     */
    public final int kind;

    public MainMenuAction(MainActivity mainActivity, int kind) {
        // Arity 0 matches Function0.
        super(0);
        this.kind = kind;
        this.activity = mainActivity;
    }

    public final MainActivity activity;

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
            case 2:
                perform();
                return done;
            case 3:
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
                this.activity.openDownloads();
                break;
            }
            case 1: {
                this.activity.checkInstallerStatus();
                break;
            }
            case 2: {
                // This branch closes the activity's dialog field, while the default branch closes
                // activeDialog. They are two separate fields.
                AlertDialog dialog = this.activity.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Runs after the dismiss whether or not a dialog was open.
                this.activity.navigateTo("https://www.huntportal.example/public/html/download.html");
                break;
            }
            case 3: {
                this.activity.openUnknownSourcesSettings();
                break;
            }
            default: {
                AlertDialog activeDialog = this.activity.activeDialog;
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
                break;
            }
        }
    }
}
