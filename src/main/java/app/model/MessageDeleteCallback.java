/*
 * Callback with two behaviours, picked by constructor: the order of the boolean and activity
 * arguments selects the mode. In mode 0 it receives an UpdateInfo; when one arrives it posts a
 * task with it to the UI thread, and when none arrives and the flag is set it posts activity task
 * 8. In mode 1 it receives a MessageInbox, builds the messages page with a status line chosen by
 * the flag, and loads the page into the activity's web view.
 */
package app.model;

import com.treasure.browser.MainActivity;
import app.tasks.TaskRunnable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Result callback for the update check (mode 0) and for deleting a message (mode 1).
public final class MessageDeleteCallback extends Lambda implements Function1 {

    public final int mode;
    public final MainActivity activity;
    /**
     * Used as deletion success in mode 1 and as the gate for the no-update case in mode 0.
     */
    public final boolean deleted;

    public MessageDeleteCallback(MainActivity activity, boolean deleted) {
        super(1);
        this.mode = 1;
        this.activity = activity;
        this.deleted = deleted;
    }

    public MessageDeleteCallback(boolean deleted, MainActivity activity) {
        super(1);
        this.mode = 0;
        this.deleted = deleted;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object result) {
        Unit done = Unit.INSTANCE;
        switch (this.mode) {
            case 0: {
                UpdateInfo updateInfo = (UpdateInfo) result;
                if (updateInfo == null) {
                    if (this.deleted) {
                        MainActivityTask showAppInfoPanelTask = new MainActivityTask(this.activity, 8);
                        // Posted through runOnUiThread, so this callback may be invoked from any
                        // thread.
                        this.activity.runOnUiThread(showAppInfoPanelTask);
                    }
                } else {
                    MainActivity mainActivity = this.activity;
                    TaskRunnable navigateToApkSourceTask = new TaskRunnable(mainActivity, 10, updateInfo);
                    mainActivity.runOnUiThread(navigateToApkSourceTask);
                }
                return done;
            }
            default: {
                MessageInbox inbox = (MessageInbox) result;
                String html = MainActivity.buildMessagesPage(
                        this.activity,
                        inbox,
                        this.deleted ? "Message deleted." : "Message delete failed."
                );
                // The fixed base URL resolves relative links in the generated page, and with a
                // null history URL the WebView stores about:blank as the history entry.
                this.activity.webView.loadDataWithBaseURL(
                        "https://www.messages-host.example/messages/",
                        html,
                        "text/html",
                        "UTF-8",
                        null
                );
                return done;
            }
        }
    }
}
