/*
 * Callback that produces the Bundle to be saved under its registered key.
 */
package app.state;

import android.os.Bundle;

/**
 * Gives the state to save under its key in a {@link StateRegistry}.
 */
public interface StateProvider {
    Bundle saveState();
}
