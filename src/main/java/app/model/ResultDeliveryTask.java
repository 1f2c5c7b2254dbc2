package app.model;

import com.treasure.browser.MainActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Applies a connection list result to the activity, then hands the unaltered result to the
 * callback.
 */
public final class ResultDeliveryTask implements Runnable {
    public final ConnectionListResult result;
    public final MainActivity activity;
    public final boolean markSeen;
    public final Function1 callback;

    public ResultDeliveryTask(ConnectionListResult result, MainActivity activity, boolean markSeen, Function1 callback) {
        this.result = result;
        this.activity = activity;
        this.markSeen = markSeen;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ConnectionListResult result = this.result;
        Intrinsics.checkNotNullParameter(result, "$result");
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");

        // Only a successful result replaces lastConnectionList. Incoming games are marked seen only
        // when the refresh succeeded and markSeen is set.
        if (result.ok) {
            activity.lastConnectionList = result;
            if (markSeen) {
                activity.markIncomingGamesSeen(result.latestIncomingGameTs);
            }
        }

        // A failed refresh keeps showing the last successful result, if any.
        ConnectionListResult displayResult = result.ok ? result : (activity.lastConnectionList != null ? activity.lastConnectionList : result);
        activity.updateConnectionsUnread(displayResult);

        // The callback gets the real result, including a failure, even while the display shows the
        // cached session.
        if (callback != null) {
            callback.invoke(result);
        }
    }
}
