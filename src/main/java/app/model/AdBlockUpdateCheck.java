package app.model;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AdBlockUpdateCheck extends m3.h_2 implements l3.a_2 {
    public final Context context;
    public final boolean flag;

    /**
     * flag is always false, so every check started through this class passes false to
     * AdBlockManager.checkForUpdate.
     */
    public AdBlockUpdateCheck(Context context) {
        super(0);
        this.context = context;
        this.flag = false;
    }

    @Override
    public final Object a() {
        Object done = a3.h_2.a;
        Context context = this.context;
        AtomicBoolean atomicBoolean = AdBlockManager.updateRunning;
        AdBlockManager.checkForUpdate(context, this.flag);
        return done;
    }
}
