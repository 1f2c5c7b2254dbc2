/*
 * Pairs a challenge id with its signature as an immutable value compared, hashed and printed field
 * by field.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class ServerChallenge {
    public final String id;
    public final String signature;

    /**
     * Nothing is null-checked. hashCode needs both fields non-null and throws NullPointerException
     * otherwise, while equals copes with nulls.
     */
    public ServerChallenge(String id, String signature) {
        this.id = id;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerChallenge)) return false;
        ServerChallenge that = (ServerChallenge) o;
        return Intrinsics.areEqual(this.id, that.id) &&
                Intrinsics.areEqual(this.signature, that.signature);
    }

    @Override
    public int hashCode() {
        // For example, id "a" (97) and signature "b" (98) give 97*31+98=3105.
        int result = id.hashCode();
        result = 31 * result + signature.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ServerChallenge(id=" + id + ", signature=" + signature + ")";
    }
}
