package app.model;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AdBlockUpdateCheck extends Lambda implements Function0 {
    public final Context context;
    public final boolean force;

    /**
     * force is always false, so every check started through this class passes false to
     * AdBlockManager.checkForUpdate.
     */
    public AdBlockUpdateCheck(Context context) {
        super(0);
        this.context = context;
        this.force = false;
    }

    @Override
    public final Object invoke() {
        AdBlockManager.checkForUpdate(this.context, this.force);
        return Unit.INSTANCE;
    }
}
