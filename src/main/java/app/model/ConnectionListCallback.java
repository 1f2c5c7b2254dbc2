package app.model;

import com.treasure.browser.MainActivity;

/**
 * Takes one argument and hands the connection list result to the UI thread together with the
 * stored flag and callback.
 */
public final class ConnectionListCallback extends m3.h_2 implements l3.l_2 {
    public final MainActivity activity;
    public final boolean flag;
    public final l3.l_2 callback;

    public ConnectionListCallback(MainActivity mainActivity, boolean flag, l3.l_2 resultCallback) {
        super(1);
        this.activity = mainActivity;
        this.flag = flag;
        this.callback = resultCallback;
    }

    @Override
    public final Object h(Object obj) {
        Object done = a3.h_2.a;
        // The argument must be a ConnectionListResult, otherwise the cast throws
        // ClassCastException.
        ConnectionListResult connectionListResult = (ConnectionListResult) obj;
        j1.a_2.k(connectionListResult, "result");
        boolean flag = this.flag;
        l3.l_2 resultCallback = this.callback;
        MainActivity mainActivity = this.activity;
        // runOnUiThread runs the task at once when already on the UI thread and queues it
        // otherwise.
        mainActivity.runOnUiThread(new ConnectionResultTask(connectionListResult, mainActivity, flag, resultCallback));
        return done;
    }
}
