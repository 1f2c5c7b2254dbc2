/*
 * Runnable that finishes removing a bubble: it hides the view of the TreasureNode held in target
 * and detaches it from its parent.
 */
package app.model;

import android.view.View;
import android.view.ViewGroup;

/**
 * The app's own multi-kind Runnable. Kind 17 (the only kind callers use) ends the fade-out of a
 * collected bubble: its view is hidden and taken off the treasure layer.
 */
public final class BubbleRemovalTask implements Runnable {
    public final int kind;
    public final Object target;

    public BubbleRemovalTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // target must be a TreasureNode; any other object makes the cast throw.
        TreasureNode node = (TreasureNode) target;
        View view = node.view;
        view.setVisibility(View.GONE);
        // Only a ViewGroup parent can remove a child; a view with no such parent just stays
        // hidden.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
