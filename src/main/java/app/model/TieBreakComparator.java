/*
 * Wraps a delegate comparator and breaks its ties by comparing a long in ascending order. Modes 0
 * and 1 read TimedEntry.timestamp(), and any other mode reads DownloadBackupEntry.dateModified.
 */
package app.model;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import storage.TimedEntry;

public final class TieBreakComparator implements Comparator {
    public final int mode;
    public final Comparator delegate;

    public TieBreakComparator(ItemComparator delegate, int mode) {
        this.mode = mode;
        this.delegate = delegate;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.mode) {
            case 0: {
                // The casts happen only on a tie, so elements of another type throw
                // ClassCastException only when the delegate returns 0. Example: a tie with
                // timestamps 5 and 9 returns a negative value, so a sorts first.
                int result = this.delegate.compare(a, b);
                return result == 0
                        ? ComparisonsKt.compareValues(Long.valueOf(((TimedEntry)a).timestamp()),
                                Long.valueOf(((TimedEntry)b).timestamp()))
                        : result;
            }
            case 1: {
                int result = this.delegate.compare(a, b);
                return result == 0
                        ? ComparisonsKt.compareValues(Long.valueOf(((TimedEntry)a).timestamp()),
                                Long.valueOf(((TimedEntry)b).timestamp()))
                        : result;
            }
            default: {
                int result = this.delegate.compare(a, b);
                return result == 0
                        ? ComparisonsKt.compareValues(Long.valueOf(((DownloadBackupEntry)a).dateModified),
                                Long.valueOf(((DownloadBackupEntry)b).dateModified))
                        : result;
            }
        }
    }
}
