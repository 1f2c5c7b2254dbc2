/*
 * Abstract receiver for a loaded Typeface; applyTypeface gets it and subclasses decide how to use
 * it.
 */
package app.tasks;

import android.graphics.Typeface;

/**
 * Told when a font has been loaded. {@link TaskRunnable} kind 1 hands the typeface over on the
 * thread of the handler it was posted to. (Not the ad-block host set of {@code app.model}.)
 */
public abstract class HostSet {
    public abstract void applyTypeface(Typeface typeface);
}
