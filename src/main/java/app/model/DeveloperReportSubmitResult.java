/*
 * Holds the outcome of submitting a developer report (a success flag, an optional report id and a
 * reason text) as an immutable value with field-by-field equality, hashing and toString.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class DeveloperReportSubmitResult {
    public final boolean ok;
    /**
     * May be null. equals compares it null-safely and hashCode counts null as 0.
     */
    public final Long reportId;
    public final String reason;

    public DeveloperReportSubmitResult(boolean ok, Long reportId, String reason) {
        // reason must not be null. The check throws before any field is set.
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.ok = ok;
        this.reportId = reportId;
        this.reason = reason;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeveloperReportSubmitResult)) return false;
        DeveloperReportSubmitResult that = (DeveloperReportSubmitResult) o;
        return this.ok == that.ok &&
                Intrinsics.areEqual(this.reportId, that.reportId) &&
                Intrinsics.areEqual(this.reason, that.reason);
    }

    @Override
    public int hashCode() {
        // For example, ok=true, reportId=null and reason "x" give 1, then 31*1+0=31, then
        // 31*31+120=1081.
        int result = ok ? 1 : 0;
        result = 31 * result + (reportId != null ? reportId.hashCode() : 0);
        result = 31 * result + reason.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "DeveloperReportSubmitResult(ok=" + ok + ", reportId=" + reportId + ", reason=" + reason + ")";
    }
}
