package app.model;

import app.async.SuspendTask;
import app.callbacks.ButtonAction;
import app.callbacks.ResultCallback;
import app.listeners.InboxListener;
import app.result.Done;

import com.treasure.browser.MainActivity;

/**
 * No-argument action that asks the activity for its latest result and hands it to the callback
 * through a kind-0 ResultHandler.
 */
public final class ActivityLaunchAction extends SuspendTask implements ButtonAction
{
    public final MainActivity activity;
    public final boolean animated;
    public final ResultCallback callback;

    public ActivityLaunchAction(final MainActivity activity, final boolean animated, final InboxListener callback)
    {
        super(0);

        this.activity = activity;
        this.animated = animated;
        this.callback = callback;
    }

    @Override
    public final Object invoke()
    {
        final ResultCallback function = this.callback;

        ResultHandler helper = new ResultHandler(0, function);

        final MainActivity activity = this.activity;
        final boolean animated = this.animated;

        activity.fetchLatestResult(helper, animated);

        // Done is returned whatever fetchLatestResult does with the handler.
        return Done.INSTANCE;
    }
}
