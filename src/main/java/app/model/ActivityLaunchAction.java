package app.model;

import com.treasure.browser.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * No-argument action that asks the activity to load its inbox and hands it to the callback
 * through a kind-0 ResultHandler.
 */
public final class ActivityLaunchAction extends Lambda implements Function0
{
    public final MainActivity activity;
    public final boolean refresh;
    public final Function1 callback;

    public ActivityLaunchAction(final MainActivity activity, final boolean refresh, final Function1 callback)
    {
        super(0);

        this.activity = activity;
        this.refresh = refresh;
        this.callback = callback;
    }

    @Override
    public final Object invoke()
    {
        ResultHandler resultHandler = new ResultHandler(0, this.callback);

        this.activity.loadInbox(resultHandler, this.refresh);

        // Unit is returned whatever loadInbox does with the handler.
        return Unit.INSTANCE;
    }
}
