/*
 * Immutable record of one linked user: install id, username, and creation and last-update
 * timestamps as the server sent them.
 */
package app.model;

/**
 * One linked user from the connections list (the connections[] entries of connections.php). The
 * same type is read as LinkConnection by the row renderers.
 */
public final class LinkedConnection {
    public final String installId;
    public final String username;
    public final long createdTs;
    public final long updatedTs;

    public LinkedConnection(String installId, String username, long createdTs, long updatedTs) {
        this.installId = installId;
        this.username = username;
        this.createdTs = createdTs;
        this.updatedTs = updatedTs;
    }
}
