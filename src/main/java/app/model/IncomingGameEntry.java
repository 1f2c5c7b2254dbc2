/*
 * Immutable record of one shared game entry: a URL hash, a sender name, a game title, a target URL
 * and a success message, plus publish and expiry timestamps. The constructor refuses null for all
 * five strings, so equals and hashCode can rely on them being present. Equality, hashing and the
 * string form cover all seven fields in declaration order.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class IncomingGameEntry {
    public final String urlHash;
    public final String senderUsername;
    public final String gameTitle;
    public final String targetUrl;
    public final String successMessage;
    public final long publishedTs;
    public final long expiresTs;

    /**
     * Each check throws, naming the parameter, on a null string; the two timestamps are
     * primitives, and no check ties expiresTs to publishedTs.
     */
    public IncomingGameEntry(String urlHash, String senderUsername, String gameTitle, String targetUrl, String successMessage, long publishedTs, long expiresTs) {
        Intrinsics.checkNotNullParameter(urlHash, "urlHash");
        Intrinsics.checkNotNullParameter(senderUsername, "senderUsername");
        Intrinsics.checkNotNullParameter(gameTitle, "gameTitle");
        Intrinsics.checkNotNullParameter(targetUrl, "targetUrl");
        Intrinsics.checkNotNullParameter(successMessage, "successMessage");
        this.urlHash = urlHash;
        this.senderUsername = senderUsername;
        this.gameTitle = gameTitle;
        this.targetUrl = targetUrl;
        this.successMessage = successMessage;
        this.publishedTs = publishedTs;
        this.expiresTs = expiresTs;
    }

    /**
     * The only accessor; the other fields are read directly as public finals.
     */
    public final long getPublishedTs() {
        return this.publishedTs;
    }

    /**
     * Compares the five strings first and then the two timestamps, returning false at the first
     * difference.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IncomingGameEntry)) {
            return false;
        }
        IncomingGameEntry entry = (IncomingGameEntry) other;
        if (!Intrinsics.areEqual(this.urlHash, entry.urlHash)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.senderUsername, entry.senderUsername)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.gameTitle, entry.gameTitle)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.targetUrl, entry.targetUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.successMessage, entry.successMessage)) {
            return false;
        }
        if (this.publishedTs != entry.publishedTs) {
            return false;
        }
        return this.expiresTs == entry.expiresTs;
    }

    public int hashCode() {
        // Example: if every string hashed to 0 and both timestamps were 0, each step would give 0
        // * 31 + 0, so the result is 0; Long.hashCode combines a timestamp's high and low halves
        // with XOR.
        return (((((((((((this.urlHash.hashCode() * 31) + this.senderUsername.hashCode()) * 31) + this.gameTitle.hashCode()) * 31) + this.targetUrl.hashCode()) * 31) + this.successMessage.hashCode()) * 31) + Long.hashCode(this.publishedTs)) * 31) + Long.hashCode(this.expiresTs);
    }

    public String toString() {
        // Prints every field in declaration order as name=value.
        return "IncomingGameEntry(urlHash=" + this.urlHash + ", senderUsername=" + this.senderUsername + ", gameTitle=" + this.gameTitle + ", targetUrl=" + this.targetUrl + ", successMessage=" + this.successMessage + ", publishedTs=" + this.publishedTs + ", expiresTs=" + this.expiresTs + ")";
    }
}
