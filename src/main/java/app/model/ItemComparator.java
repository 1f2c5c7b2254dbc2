/*
 * Orders two entries by the engagement score the activity computes from each entry's text, and the
 * mode fixed at construction decides how that text is read. Mode 0 reads a TimedEntry's content
 * through the activity's content resolver, mode 1 passes TimedEntry values to the activity's
 * backup text reader, and any other mode passes DownloadBackupEntry values to its URI reader. Each
 * comparison reads both entries again, so sorting a list reads every item's text several times.
 */
package app.model;

import com.treasure.browser.MainActivity;

import java.io.InputStream;
import java.util.Comparator;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import storage.TimedEntry;

// Orders entries by their engagement score; the mode selects how the text of an entry is read.
public final class ItemComparator implements Comparator {

    /**
     * The comparator is raw, so entries are cast by mode; an entry of the wrong type for the mode
     * throws ClassCastException.
     */
    public final int mode;
    public final MainActivity activity;

    public ItemComparator(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Either score may be null; compareValues puts null before any non-null score and otherwise
     * uses natural Integer order.
     */
    public final int compare(Object a, Object b) {
        switch (this.mode) {
            case 0: {
                // Reads the entry's content; a read error becomes a failure result and counts as no text.
                TimedEntry first = (TimedEntry) a;
                Object firstText;
                try {
                    // openInputStream can return null, which leaves the text null and gives
                    // whatever score computeEngagementScore assigns to null.
                    InputStream stream = this.activity.getContentResolver().openInputStream(first.uri);
                    if (stream == null) {
                        firstText = null;
                    } else {
                        try {
                            // Reads the whole stream and decodes it as UTF-8.
                            firstText = new String(ByteStreamsKt.readBytes(stream), Charsets.UTF_8);
                        } catch (Throwable throwable) {
                            // closeFinally closes the stream, adding any close error to the
                            // original one as suppressed, and the rethrow reaches the outer catch.
                            CloseableKt.closeFinally(stream, throwable);
                            throw throwable;
                        }
                        CloseableKt.closeFinally(stream, null);
                    }
                } catch (Throwable throwable) {
                    // Any failure, including one from opening the stream, is wrapped as a
                    // Result.Failure, so the exception does not escape the sort.
                    firstText = ResultKt.createFailure(throwable);
                }
                // The instanceof check turns a failure into null before the cast to String.
                Integer firstScore = MainActivity.computeEngagementScore(this.activity, (String) (firstText instanceof Result.Failure ? null : firstText));
                TimedEntry second = (TimedEntry) b;
                Object secondText;
                try {
                    // Same read as for the first entry.
                    InputStream stream = this.activity.getContentResolver().openInputStream(second.uri);
                    if (stream == null) {
                        secondText = null;
                    } else {
                        try {
                            secondText = new String(ByteStreamsKt.readBytes(stream), Charsets.UTF_8);
                        } catch (Throwable throwable) {
                            CloseableKt.closeFinally(stream, throwable);
                            throw throwable;
                        }
                        CloseableKt.closeFinally(stream, null);
                    }
                } catch (Throwable throwable) {
                    secondText = ResultKt.createFailure(throwable);
                }
                Integer secondScore = MainActivity.computeEngagementScore(this.activity, (String) (secondText instanceof Result.Failure ? null : secondText));
                return ComparisonsKt.compareValues(firstScore, secondScore);
            }
            case 1: {
                // Reading is left to the activity for both entries, so null and error handling
                // lies in readBackupText and computeEngagementScore.
                String firstText = MainActivity.readBackupText(this.activity, (TimedEntry) a);
                Integer firstScore = MainActivity.computeEngagementScore(this.activity, firstText);
                String secondText = MainActivity.readBackupText(this.activity, (TimedEntry) b);
                Integer secondScore = MainActivity.computeEngagementScore(this.activity, secondText);
                return ComparisonsKt.compareValues(firstScore, secondScore);
            }
            default: {
                // Cast to DownloadBackupEntry, so this mode applies only to lists of those
                // entries.
                String firstText = MainActivity.readUriText(this.activity, (DownloadBackupEntry) a);
                Integer firstScore = MainActivity.computeEngagementScore(this.activity, firstText);
                String secondText = MainActivity.readUriText(this.activity, (DownloadBackupEntry) b);
                Integer secondScore = MainActivity.computeEngagementScore(this.activity, secondText);
                return ComparisonsKt.compareValues(firstScore, secondScore);
            }
        }
    }
}
