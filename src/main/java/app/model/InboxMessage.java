/*
 * Immutable value for one inbox message: an id, a title, a body, a createdAt string, two long
 * timestamps and an unread flag. Equality, hashing and the string form each cover all seven
 * fields.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class InboxMessage {
    public final long id;
    public final String title;
    public final String body;
    public final String createdAt;
    public final long createdTs;
    /**
     * readTs and unread are stored separately; nothing here derives one from the other.
     */
    public final long readTs;
    public final boolean unread;

    /**
     * Each check throws, naming the parameter, when title, body or createdAt is null, which is why
     * hashCode can call their hashCode directly.
     */
    public InboxMessage(long id, String title, String body, String createdAt, long createdTs, long readTs, boolean unread) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(body, "body");
        Intrinsics.checkNotNullParameter(createdAt, "createdAt");
        this.id = id;
        this.title = title;
        this.body = body;
        this.createdAt = createdAt;
        this.createdTs = createdTs;
        this.readTs = readTs;
        this.unread = unread;
    }

    /**
     * The only accessor; the other fields are read directly as public finals.
     */
    public final long getCreatedTs() {
        return this.createdTs;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InboxMessage)) {
            return false;
        }
        InboxMessage message = (InboxMessage) other;
        if (this.id != message.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, message.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.body, message.body)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.createdAt, message.createdAt)) {
            return false;
        }
        if (this.createdTs != message.createdTs) {
            return false;
        }
        if (this.readTs != message.readTs) {
            return false;
        }
        return this.unread == message.unread;
    }

    public int hashCode() {
        // Folds the seven fields in declaration order as hash * 31 + next, with unread adding 1
        // when true and 0 when false.
        return (((((((((((Long.hashCode(this.id) * 31) + this.title.hashCode()) * 31) + this.body.hashCode()) * 31) + this.createdAt.hashCode()) * 31) + Long.hashCode(this.createdTs)) * 31) + Long.hashCode(this.readTs)) * 31) + (this.unread ? 1 : 0);
    }

    public String toString() {
        // The unread field is printed under the label isUnread.
        return "InboxMessage(id=" + this.id + ", title=" + this.title + ", body=" + this.body + ", createdAt=" + this.createdAt + ", createdTs=" + this.createdTs + ", readTs=" + this.readTs + ", isUnread=" + this.unread + ")";
    }
}
