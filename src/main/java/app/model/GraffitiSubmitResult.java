/*
 * Reports the outcome of submitting a graffiti post: a success flag, the new post's id, page hash
 * and label when present, whether a notification went out, and a reason text. Only reason must be
 * non-null; the id, hash and label may be null, and equals and hashCode allow for that.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class GraffitiSubmitResult {
    public final String graffitiId;
    public final String labelText;
    public final boolean ok;
    public final String pageHash;
    public final String reason;

    /**
     * notifySent is assigned here even though its field is declared at the end of the class. Only
     * reason is null-checked.
     */
    public GraffitiSubmitResult(boolean ok, String graffitiId, String pageHash, String labelText, boolean notifySent, String reason) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.ok = ok;
        this.graffitiId = graffitiId;
        this.pageHash = pageHash;
        this.labelText = labelText;
        this.notifySent = notifySent;
        this.reason = reason;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GraffitiSubmitResult)) {
            return false;
        }
        GraffitiSubmitResult otherResult = (GraffitiSubmitResult) other;
        return this.ok == otherResult.ok && Intrinsics.areEqual(this.graffitiId, otherResult.graffitiId) && Intrinsics.areEqual(this.pageHash, otherResult.pageHash) && Intrinsics.areEqual(this.labelText, otherResult.labelText) && this.notifySent == otherResult.notifySent && Intrinsics.areEqual(this.reason, otherResult.reason);
    }

    public final int hashCode() {
        // Starts at 1 and drops to 0 below only when notifySent is false, so it ends as the usual
        // 1 or 0 for the flag.
        int notifyBit = 1;
        int afterOk = (this.ok ? 1 : 0) * 31;
        String graffitiId = this.graffitiId;
        int afterId = (afterOk + (graffitiId == null ? 0 : graffitiId.hashCode())) * 31;
        String pageHash = this.pageHash;
        int afterPageHash = (afterId + (pageHash == null ? 0 : pageHash.hashCode())) * 31;
        String labelText = this.labelText;
        int afterLabel = (afterPageHash + (labelText != null ? labelText.hashCode() : 0)) * 31;
        boolean notifySent = this.notifySent;
        if (!notifySent) {
            notifyBit = notifySent ? 1 : 0;
        }
        // With ok true, the three nullable strings null and notifySent true, the chain runs 31,
        // 961, 29791, 923521, then (923521+1)*31=28629182, plus the hash of reason.
        return this.reason.hashCode() + ((afterLabel + notifyBit) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("GraffitiSubmitResult(ok=");
        sb.append(this.ok);
        sb.append(", graffitiId=");
        sb.append(this.graffitiId);
        sb.append(", pageHash=");
        sb.append(this.pageHash);
        sb.append(", labelText=");
        sb.append(this.labelText);
        sb.append(", notifySent=");
        sb.append(this.notifySent);
        sb.append(", reason=");
        return sb.append(this.reason).append(")").toString();
    }

    public final boolean notifySent;
}
