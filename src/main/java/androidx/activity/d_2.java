package androidx.activity;

import android.view.View;
import android.view.ViewGroup;

import app.model.TreasureNode;

/**
 * The app's own multi-kind Runnable (not an AndroidX class). Kind 17 (the only kind callers use)
 * ends the fade-out of a collected bubble: its view is hidden and taken off the treasure layer.
 */
public final class d_2 implements Runnable {
    public final int kind;
    public final Object target;

    public d_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        TreasureNode node = (TreasureNode) target;
        View view = node.view;
        view.setVisibility(View.GONE);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
