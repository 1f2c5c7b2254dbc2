/*
 * Immutable result of checking a page. It holds the matched page, its graffiti markers, whether
 * the overlay should auto-refresh, an optional next recheck time in epoch seconds, and debug info.
 * equals, hashCode and toString all cover these same five fields.
 */
package app.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PageCheckResult {
    public final List graffitiMarkers;

    public final PageMatch pageMatch;
    public final boolean autoRefreshOverlay;
    /**
     * Null when no recheck time is given. It is compared and hashed null-safely.
     */
    public final Long nextRecheckAtEpochSeconds;
    public final PageDebugInfo debugInfo;

    public PageCheckResult(
        final PageMatch pageMatch,
        final List graffitiMarkers,
        final boolean autoRefreshOverlay,
        final Long nextRecheckAtEpochSeconds,
        final PageDebugInfo debugInfo
    ) {
        super();
        
        this.graffitiMarkers = graffitiMarkers;
        this.pageMatch = pageMatch;
        this.autoRefreshOverlay = autoRefreshOverlay;
        this.nextRecheckAtEpochSeconds = nextRecheckAtEpochSeconds;
        this.debugInfo = debugInfo;
    }

    /**
     * The accessors are numbered by constructor position, not declaration order, so component1 is
     * pageMatch even though graffitiMarkers is declared first.
     */
    public final boolean component3() {
        return this.autoRefreshOverlay;
    }

    public final PageDebugInfo component5() {
        return this.debugInfo;
    }

    public final List component2() {
        return this.graffitiMarkers;
    }

    public final Long component4() {
        return this.nextRecheckAtEpochSeconds;
    }

    public final PageMatch component1() {
        return this.pageMatch;
    }

    @Override
    public boolean equals(Object that) {
        PageCheckResult other;

        if (this != that) {
            if (that instanceof PageCheckResult) {
                other = (PageCheckResult) that;
            } else {
                return false;
            }

            // The object fields use null-safe Intrinsics.areEqual, and the boolean uses !=. The
            // first difference returns false.
            if (!Intrinsics.areEqual(this.pageMatch, other.pageMatch)) return false;
            if (!Intrinsics.areEqual(this.graffitiMarkers, other.graffitiMarkers)) return false;
            if (this.autoRefreshOverlay != other.autoRefreshOverlay) return false;
            if (!Intrinsics.areEqual(this.nextRecheckAtEpochSeconds, other.nextRecheckAtEpochSeconds)) return false;
            if (!Intrinsics.areEqual(this.debugInfo, other.debugInfo)) return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        PageMatch match = this.pageMatch;
        // pageMatch and nextRecheckAtEpochSeconds may be null and then hash as 0, while
        // graffitiMarkers and debugInfo are dereferenced and must be non-null. Each field is added
        // and then multiplied by 31, except the last, which is only added. With autoRefreshOverlay
        // true and every other hash 0, the steps give 0, 0, 31, 961, 961.
        int hash = (match == null ? 0 : match.hashCode()) * 31;
        hash = (hash + this.graffitiMarkers.hashCode()) * 31;

        int flag = this.autoRefreshOverlay ? 1 : 0;
        hash = (hash + flag) * 31;

        Long nextRecheck = this.nextRecheckAtEpochSeconds;
        int nextRecheckHash = nextRecheck == null ? 0 : nextRecheck.hashCode();
        hash = (hash + nextRecheckHash) * 31;
        hash += this.debugInfo.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PageCheckResult(");
        sb.append("pageMatch=").append(this.pageMatch).append(", ");
        sb.append("graffitiMarkers=").append(this.graffitiMarkers).append(", ");
        sb.append("autoRefreshOverlay=").append(this.autoRefreshOverlay).append(", ");
        sb.append("nextRecheckAtEpochSeconds=").append(this.nextRecheckAtEpochSeconds).append(", ");
        // Nested objects print through their own toString, and a null pageMatch or recheck time
        // prints as null.
        sb.append("debugInfo=").append(this.debugInfo);
        sb.append(")");
        return sb.toString();
    }
}
