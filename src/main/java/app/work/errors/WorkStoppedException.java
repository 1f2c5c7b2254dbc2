/*
 * Extends CancellationException so code catching cancellation also catches stopped work; the
 * message is fixed.
 */
package app.work.errors;

import java.util.concurrent.CancellationException;

/**
 * The failure of work that was stopped before it finished, for example because its constraints
 * stopped being met.
 */
public final class WorkStoppedException extends CancellationException {
    public WorkStoppedException() {
        super("Work was stopped");
    }
}
