/*
 * Holds the reply to a graffiti request as an immutable value: a success flag, a graffiti id that
 * may be null, and a reason that must not be null, all compared field by field.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class GraffitiAckResult {
    public final boolean ok;
    public final String graffitiId;
    public final String reason;

    /**
     * The parameter order (id, reason, ok) differs from the field order; a null reason throws
     * here.
     */
    public GraffitiAckResult(String graffitiId, String reason, boolean ok) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.ok = ok;
        this.graffitiId = graffitiId;
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GraffitiAckResult)) {
            return false;
        }
        GraffitiAckResult other = (GraffitiAckResult) obj;
        if (this.ok != other.ok || !Intrinsics.areEqual(this.graffitiId, other.graffitiId) || !Intrinsics.areEqual(this.reason, other.reason)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // For ok false, null id and reason "a", the hash is (0 + 0) * 31 + 97 = 97.
        int okHash = (this.ok ? 1 : 0) * 31;
        String graffitiId = this.graffitiId;
        int reasonHash = this.reason.hashCode();
        return reasonHash + ((okHash + (graffitiId == null ? 0 : graffitiId.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        return "GraffitiAckResult(ok=" + this.ok + ", graffitiId=" + this.graffitiId + ", reason=" + this.reason + ")";
    }
}
