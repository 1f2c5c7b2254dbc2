/*
 * Holds the outcome of a feedback submission as an immutable value: a success flag, a feedback id
 * that may be null, and a reason that must not be null. Equality, hash and text form cover all
 * three fields.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbackSubmitResult {
    public final boolean ok;
    public final Long feedbackId;
    public final String reason;

    public FeedbackSubmitResult(boolean ok, Long feedbackId, String reason) {
        // A null reason throws at construction; feedbackId may be null.
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.ok = ok;
        this.feedbackId = feedbackId;
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FeedbackSubmitResult)) {
            return false;
        }
        FeedbackSubmitResult other = (FeedbackSubmitResult) obj;
        if (this.ok != other.ok || !Intrinsics.areEqual(this.feedbackId, other.feedbackId) || !Intrinsics.areEqual(this.reason, other.reason)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash is ((ok ? 1 : 0) * 31 + idHash) * 31 + reason hash; for ok true, null id and reason
        // "a" that is 31 * 31 + 97 = 1058.
        int okHash = (this.ok ? 1 : 0) * 31;
        Long feedbackId = this.feedbackId;
        int reasonHash = this.reason.hashCode();
        return reasonHash + ((okHash + (feedbackId == null ? 0 : feedbackId.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        return "FeedbackSubmitResult(ok=" + this.ok + ", feedbackId=" + this.feedbackId + ", reason=" + this.reason + ")";
    }
}
