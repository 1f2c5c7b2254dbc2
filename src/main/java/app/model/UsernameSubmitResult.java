/*
 * Holds the outcome of submitting a username (success flag, optional username, reason text and
 * whether pairing is required) as an immutable value with field-by-field equality, hashing and
 * toString.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class UsernameSubmitResult {
    public final boolean ok;
    /**
     * May be null. equals handles that null-safely and hashCode counts it as 0.
     */
    public final String username;
    public final String reason;
    public final boolean pairingRequired;

    public UsernameSubmitResult(boolean ok, String username, String reason, boolean pairingRequired) {
        // reason must not be null. The check throws before any field is assigned.
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.ok = ok;
        this.username = username;
        this.reason = reason;
        this.pairingRequired = pairingRequired;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UsernameSubmitResult)) return false;
        UsernameSubmitResult that = (UsernameSubmitResult) o;
        return this.ok == that.ok &&
                Intrinsics.areEqual(this.username, that.username) &&
                Intrinsics.areEqual(this.reason, that.reason) &&
                this.pairingRequired == that.pairingRequired;
    }

    @Override
    public int hashCode() {
        // For example, ok=false, username=null, reason "x" and pairingRequired=true give 0, then
        // 0, then 120, then 120*31+1=3721.
        int result = ok ? 1 : 0;
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + reason.hashCode();
        result = 31 * result + (pairingRequired ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UsernameSubmitResult(ok=" + ok + ", username=" + username + ", reason=" + reason + ", pairingRequired=" + pairingRequired + ")";
    }
}
