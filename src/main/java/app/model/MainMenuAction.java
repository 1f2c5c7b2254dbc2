package app.model;

import app.core.Done;
import app.functions.ButtonAction;
import app.lambdas.SuspendTask;
import app.tasks.SettingsStore;
import com.treasure.browser.MainActivity;

/**
 * Button callback whose kind picks one menu action. Every kind runs perform() and returns
 * Done.INSTANCE, so callers never get a kind-specific result.
 */
public final class MainMenuAction extends SuspendTask implements ButtonAction {

    public final int kind;

    public MainMenuAction(MainActivity mainActivity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = mainActivity;
    }

    public final MainActivity activity;

    @Override
    public final Object invoke() {
        Done done = Done.INSTANCE;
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

    /**
     * Kind 0 opens downloads, 1 checks installer status, 2 closes a dialog and navigates, 3 opens
     * unknown-sources settings. Any other value only closes the active dialog.
     */
    public final void perform() {
        switch (this.kind) {
            case 0: {
                int requestCode = MainActivity.REQUEST_CODE;
                this.activity.openDownloads();
                break;
            }
            case 1: {
                int requestCode = MainActivity.REQUEST_CODE;
                this.activity.checkInstallerStatus();
                break;
            }
            case 2: {
                // This branch dismisses the dialog field, while the default branch dismisses
                // activeDialog. A null field skips the dismiss.
                SettingsStore settingsStore = this.activity.dialog;
                if (settingsStore != null) {
                    settingsStore.dismiss();
                }
                this.activity.navigateTo("https://www.huntportal.example/public/html/download.html");
                break;
            }
            case 3: {
                int requestCode = MainActivity.REQUEST_CODE;
                this.activity.openUnknownSourcesSettings();
                break;
            }
            default: {
                SettingsStore settingsStore = this.activity.activeDialog;
                if (settingsStore != null) {
                    settingsStore.dismiss();
                }
                break;
            }
        }
    }
}
