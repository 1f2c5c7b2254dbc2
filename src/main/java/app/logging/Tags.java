/*
 * Holds one log tag, created through Logger.create so it carries the work-layer prefix.
 */
package app.logging;

import app.work.core.Logger;

/**
 * Log tag of the constraint tracking worker.
 */
public final class Tags {
    public static final String TAG = Logger.create("ConstraintTrkngWrkr");

    private Tags() {
    }
}
