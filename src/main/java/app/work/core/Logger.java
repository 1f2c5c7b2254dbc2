/*
 * Builds prefixed log tags for the work layer, capped to the Android tag length.
 */
package app.work.core;

/**
 * Log tags of the work layer.
 */
public final class Logger {
    private static final String TAG_PREFIX = "WM-";
    // Android log tags are limited to 23 characters.
    private static final int MAX_PREFIXED_TAG_LENGTH = 23 - TAG_PREFIX.length();

    private Logger() {
    }

    /** Returns {@code tag} with the "WM-" prefix, cut so the whole tag has at most 23 characters. */
    public static String create(String tag) {
        int length = tag.length();
        // Capacity 23 matches the longest tag this can produce.
        StringBuilder withPrefix = new StringBuilder(23);
        withPrefix.append(TAG_PREFIX);
        // Tags of 20 characters or more are cut to 20; e.g. the 19-character "ConstraintTrkngWrkr"
        // is kept whole, giving 22 characters in all.
        if (length >= MAX_PREFIXED_TAG_LENGTH) {
            withPrefix.append(tag.substring(0, MAX_PREFIXED_TAG_LENGTH));
        } else {
            withPrefix.append(tag);
        }
        return withPrefix.toString();
    }
}
