/*
 * Immutable holder for the outcome of a bookmarks request: whether it succeeded, the bookmark list
 * the server returned and its error text.
 */
package app.model;

import java.util.List;

/**
 * Result of a bookmarks.php request (ServerRequestTask mode 2): ok flag, the server's bookmark list
 * and the reason text. Bookmark callers also name it SyncResult.
 */
public final class ActionResult {
    public final boolean success;
    public final List<BookmarkEntry> bookmarks;
    public final String errorMessage;

    public ActionResult(boolean success, List<BookmarkEntry> bookmarks, String errorMessage) {
        this.success = success;
        this.bookmarks = bookmarks;
        this.errorMessage = errorMessage;
    }
}
