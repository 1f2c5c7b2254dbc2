/*
 * Supplies a Bundle to a state registry, with behaviour chosen by mode. The registry constructor
 * rejects a null registry and creates an empty insertion-ordered set. Only then does it register
 * itself under "androidx.savedstate.Restarter", so it is fully built before the registry can call
 * saveState. The Activity constructor registers nothing.
 */
package app.tasks;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import app.state.StateProvider;
import app.state.StateRegistry;
import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 wraps an Activity and saves an empty bundle. Mode 1 saves its set under
 * classes_to_restore.
 */
public final class RestorableState implements StateProvider {
    public final int mode;
    public final Object state;

    @Override
    public final Bundle saveState() {
        switch (this.mode) {
            case 0:
                // The getClass() call below only forces a NullPointerException for a null
                // Activity; the returned bundle stays empty.
                Bundle bundle = new Bundle();
                ((Activity) this.state).getClass();
                return bundle;
            default:
                Bundle restoreBundle = new Bundle();
                restoreBundle.putStringArrayList("classes_to_restore", new ArrayList((Set) this.state));
                return restoreBundle;
        }
    }

    public RestorableState(Activity baseActivity) {
        this.mode = 0;
        this.state = baseActivity;
    }

    public RestorableState(StateRegistry registry) {
        this.mode = 1;
        Intrinsics.checkNotNullParameter(registry, "registry");
        this.state = new LinkedHashSet();
        registry.registerProvider("androidx.savedstate.Restarter", this);
    }
}
