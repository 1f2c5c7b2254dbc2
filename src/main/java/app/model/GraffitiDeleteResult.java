/*
 * Immutable value holding the outcome of a graffiti delete: a success flag, an optional graffiti
 * id and a required reason. Equality, hashing and the string form are all derived from those three
 * fields.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class GraffitiDeleteResult {
    public final String graffitiId;
    public final boolean ok;
    public final String reason;

    /**
     * Argument order differs from field and toString order: reason comes before ok here.
     */
    public GraffitiDeleteResult(String graffitiId, String reason, boolean ok) {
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
        if (!(obj instanceof GraffitiDeleteResult)) {
            return false;
        }
        GraffitiDeleteResult other = (GraffitiDeleteResult) obj;
        return this.ok == other.ok && Intrinsics.areEqual(this.graffitiId, other.graffitiId) && Intrinsics.areEqual(this.reason, other.reason);
    }

    @Override
    public final int hashCode() {
        // Folds ok, graffitiId and reason with multiplier 31, counting a null id as 0; for ok=true
        // and id=null this gives 31, then reason.hashCode() + 961.
        int okAndIdHash = ((this.ok ? 1 : 0) * 31) + (this.graffitiId == null ? 0 : this.graffitiId.hashCode());
        return this.reason.hashCode() + (okAndIdHash * 31);
    }

    @Override
    public final String toString() {
        return "GraffitiDeleteResult(ok=" + this.ok + ", graffitiId=" + this.graffitiId + ", reason=" + this.reason + ")";
    }
}
