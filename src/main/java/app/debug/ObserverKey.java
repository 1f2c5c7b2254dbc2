/*
 * Base class for table observers: subclasses implement onInvalidated, and isRemote, fixed at
 * construction, marks observers standing for another process.
 */
package app.debug;

import java.util.Set;

/**
 * An observer of database tables. A remote one stands for another process and is not told of
 * changes that came from there.
 */
public abstract class ObserverKey {
    public final boolean isRemote;

    public ObserverKey(boolean isRemote) {
        this.isRemote = isRemote;
    }

    /** Called with the observed tables that changed. */
    public abstract void onInvalidated(Set<String> tables);
}
