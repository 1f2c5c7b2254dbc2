package app.model;

import com.treasure.browser.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Takes one argument and hands the connection list result to the UI thread together with the
 * stored markSeen flag and callback.
 */
public final class ConnectionListCallback extends Lambda implements Function1 {
    public final MainActivity activity;
    public final boolean markSeen;
    public final Function1 callback;

    public ConnectionListCallback(MainActivity mainActivity, boolean markSeen, Function1 resultCallback) {
        super(1);
        this.activity = mainActivity;
        this.markSeen = markSeen;
        this.callback = resultCallback;
    }

    @Override
    public final Object invoke(Object resultArg) {
        // The argument must be a ConnectionListResult, otherwise the cast throws
        // ClassCastException.
        ConnectionListResult result = (ConnectionListResult) resultArg;
        Intrinsics.checkNotNullParameter(result, "result");
        MainActivity activity = this.activity;
        // runOnUiThread runs the task at once when already on the UI thread and queues it
        // otherwise.
        activity.runOnUiThread(new ResultDeliveryTask(result, activity, this.markSeen, this.callback));
        return Unit.INSTANCE;
    }
}
