package app.model;

import java.util.List;

import app.checks.Checks;
import app.lists.AudienceList;

/**
 * Immutable value type. Equality and hashing cover all thirteen fields, so two entries match only
 * when every field matches.
 */
public final class GraffitiPostEntry {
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
    public final float xFraction;
    public final float yFraction;

    /**
     * Every reference parameter must be non-null and is checked before any field is set. Counts,
     * fractions and createdTs are stored unchecked. The two audience lists are stored as the same
     * references, not copied.
     */
    public GraffitiPostEntry(String graffitiId, String urlHash, String targetUrl, String senderUsername, String labelText, AudienceList audienceUsernames, AudienceList audienceInstallIds, int audienceCount, int readCount, float xFraction, float yFraction, String createdAt, long createdTs) {
        Checks.checkParameterNotNull(graffitiId, "graffitiId");
        Checks.checkParameterNotNull(urlHash, "urlHash");
        Checks.checkParameterNotNull(targetUrl, "targetUrl");
        Checks.checkParameterNotNull(senderUsername, "senderUsername");
        Checks.checkParameterNotNull(labelText, "labelText");
        Checks.checkParameterNotNull(audienceUsernames, "audienceUsernames");
        Checks.checkParameterNotNull(audienceInstallIds, "audienceInstallIds");
        Checks.checkParameterNotNull(createdAt, "createdAt");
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
        GraffitiPostEntry graffitiPostEntry = (GraffitiPostEntry) other;
        // Floats go through Float.compare, so NaN equals NaN and 0.0f differs from -0.0f. Strings
        // and lists use Checks.areEqual.
        return Checks.areEqual(this.graffitiId, graffitiPostEntry.graffitiId) && Checks.areEqual(this.urlHash, graffitiPostEntry.urlHash) && Checks.areEqual(this.targetUrl, graffitiPostEntry.targetUrl) && Checks.areEqual(this.senderUsername, graffitiPostEntry.senderUsername) && Checks.areEqual(this.labelText, graffitiPostEntry.labelText) && Checks.areEqual(this.audienceUsernames, graffitiPostEntry.audienceUsernames) && Checks.areEqual(this.audienceInstallIds, graffitiPostEntry.audienceInstallIds) && this.audienceCount == graffitiPostEntry.audienceCount && this.readCount == graffitiPostEntry.readCount && Float.compare(this.xFraction, graffitiPostEntry.xFraction) == 0 && Float.compare(this.yFraction, graffitiPostEntry.yFraction) == 0 && Checks.areEqual(this.createdAt, graffitiPostEntry.createdAt) && this.createdTs == graffitiPostEntry.createdTs;
    }

    public final int hashCode() {
        // Folds the same fields that equals compares, each step times 31, with createdTs added
        // last. A field added to or removed from equals must change here too, or equal entries
        // stop hashing alike.
        return Long.hashCode(this.createdTs) + androidx.activity.h_2.k(this.createdAt, androidx.activity.h_2.h(this.yFraction, androidx.activity.h_2.h(this.xFraction, androidx.activity.h_2.i(this.readCount, androidx.activity.h_2.i(this.audienceCount, (this.audienceInstallIds.hashCode() + ((this.audienceUsernames.hashCode() + androidx.activity.h_2.k(this.labelText, androidx.activity.h_2.k(this.senderUsername, androidx.activity.h_2.k(this.targetUrl, androidx.activity.h_2.k(this.urlHash, this.graffitiId.hashCode() * 31, 31), 31), 31), 31)) * 31)) * 31, 31), 31), 31), 31), 31);
    }

    public final String toString() {
        return "GraffitiPostEntry(graffitiId=" + this.graffitiId + ", urlHash=" + this.urlHash + ", targetUrl=" + this.targetUrl + ", senderUsername=" + this.senderUsername
                + ", labelText=" + this.labelText + ", audienceUsernames=" + this.audienceUsernames + ", audienceInstallIds=" + this.audienceInstallIds + ", audienceCount=" + this.audienceCount
                + ", readCount=" + this.readCount + ", xFraction=" + this.xFraction + ", yFraction=" + this.yFraction + ", createdAt=" + this.createdAt + ", createdTs=" + this.createdTs
                + ")";
    }
}
