/*
 * Carries one graffiti post: its id, the page it sits on (URL and hash), who posted it, its label,
 * who may see it, how many have read it, where it is placed on the page, and when it was created.
 * Instances act as values: equals and hashCode span all thirteen fields, and toString prints each
 * field by name. Nothing here checks ranges or ties related fields together, such as audienceCount
 * against the list sizes or createdAt against createdTs.
 */
package app.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class GraffitiPostEntry {
    /**
     * Raw List. The constructor stores the caller's reference, so later changes to that list also
     * change this entry's equality and hash.
     */
    public final List audienceInstallIds;
    public final int audienceCount;
    public final List audienceUsernames;
    public final String createdAt;
    public final long createdTs;
    public final String graffitiId;
    public final String labelText;
    public final int readCount;
    public final String senderUsername;
    public final String targetUrl;
    public final String urlHash;
    /**
     * Position values are stored as given and are not clamped to any range here.
     */
    public final float xFraction;
    public final float yFraction;

    /**
     * Every reference argument is null-checked before assignment, which lets hashCode call
     * hashCode on each of them without null guards. The two ints, the two floats and the long are
     * taken unchecked.
     */
    public GraffitiPostEntry(String graffitiId, String urlHash, String targetUrl, String senderUsername, String labelText, List audienceUsernames, List audienceInstallIds, int audienceCount, int readCount, float xFraction, float yFraction, String createdAt, long createdTs) {
        Intrinsics.checkNotNullParameter(graffitiId, "graffitiId");
        Intrinsics.checkNotNullParameter(urlHash, "urlHash");
        Intrinsics.checkNotNullParameter(targetUrl, "targetUrl");
        Intrinsics.checkNotNullParameter(senderUsername, "senderUsername");
        Intrinsics.checkNotNullParameter(labelText, "labelText");
        Intrinsics.checkNotNullParameter(audienceUsernames, "audienceUsernames");
        Intrinsics.checkNotNullParameter(audienceInstallIds, "audienceInstallIds");
        Intrinsics.checkNotNullParameter(createdAt, "createdAt");
        this.graffitiId = graffitiId;
        this.urlHash = urlHash;
        this.targetUrl = targetUrl;
        this.senderUsername = senderUsername;
        this.labelText = labelText;
        this.audienceUsernames = audienceUsernames;
        this.audienceInstallIds = audienceInstallIds;
        this.audienceCount = audienceCount;
        this.readCount = readCount;
        this.xFraction = xFraction;
        this.yFraction = yFraction;
        this.createdAt = createdAt;
        this.createdTs = createdTs;
    }

    public final long getCreatedTs() {
        return this.createdTs;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GraffitiPostEntry)) {
            return false;
        }
        GraffitiPostEntry otherEntry = (GraffitiPostEntry) other;
        // Floats go through Float.compare, so NaN equals NaN and 0.0f differs from -0.0f. Strings
        // and lists use Intrinsics.areEqual.
        return Intrinsics.areEqual(this.graffitiId, otherEntry.graffitiId) && Intrinsics.areEqual(this.urlHash, otherEntry.urlHash) && Intrinsics.areEqual(this.targetUrl, otherEntry.targetUrl) && Intrinsics.areEqual(this.senderUsername, otherEntry.senderUsername) && Intrinsics.areEqual(this.labelText, otherEntry.labelText) && Intrinsics.areEqual(this.audienceUsernames, otherEntry.audienceUsernames) && Intrinsics.areEqual(this.audienceInstallIds, otherEntry.audienceInstallIds) && this.audienceCount == otherEntry.audienceCount && this.readCount == otherEntry.readCount && Float.compare(this.xFraction, otherEntry.xFraction) == 0 && Float.compare(this.yFraction, otherEntry.yFraction) == 0 && Intrinsics.areEqual(this.createdAt, otherEntry.createdAt) && this.createdTs == otherEntry.createdTs;
    }

    /**
     * Uses the same 31-multiplier chain as the other value types here. The lists contribute
     * through their own hashCode, and createdTs is added after the last multiply.
     */
    public final int hashCode() {
        int result = this.graffitiId.hashCode() * 31;
        result = (result + this.urlHash.hashCode()) * 31;
        result = (result + this.targetUrl.hashCode()) * 31;
        result = (result + this.senderUsername.hashCode()) * 31;
        result = (result + this.labelText.hashCode()) * 31;
        result = (this.audienceUsernames.hashCode() + result) * 31;
        result = (this.audienceInstallIds.hashCode() + result) * 31;
        result = (result + Integer.hashCode(this.audienceCount)) * 31;
        result = (result + Integer.hashCode(this.readCount)) * 31;
        // Float.hashCode is built from the same bit pattern that Float.compare uses, so the NaN
        // and signed-zero rules in equals carry over and equal entries still hash alike.
        result = (result + Float.hashCode(this.xFraction)) * 31;
        result = (result + Float.hashCode(this.yFraction)) * 31;
        result = (result + this.createdAt.hashCode()) * 31;
        return Long.hashCode(this.createdTs) + result;
    }

    public final String toString() {
        return "GraffitiPostEntry(graffitiId=" + this.graffitiId + ", urlHash=" + this.urlHash + ", targetUrl=" + this.targetUrl + ", senderUsername=" + this.senderUsername
                + ", labelText=" + this.labelText + ", audienceUsernames=" + this.audienceUsernames + ", audienceInstallIds=" + this.audienceInstallIds + ", audienceCount=" + this.audienceCount
                + ", readCount=" + this.readCount + ", xFraction=" + this.xFraction + ", yFraction=" + this.yFraction + ", createdAt=" + this.createdAt + ", createdTs=" + this.createdTs
                + ")";
    }
}
