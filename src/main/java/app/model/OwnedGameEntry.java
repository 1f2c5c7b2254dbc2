/*
 * Holds one owned game entry as an immutable value: identity and text fields, three time values, a
 * status with its reason, three permission flags, marker settings and two audience lists. The
 * constructor rejects any null reference argument before assigning, so hashCode can call hashCode
 * on every reference field without a null test. equals, hashCode and toString all walk the
 * seventeen fields in declaration order.
 */
package app.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class OwnedGameEntry {
    public final String urlHash;
    public final String ownerUsername;
    public final String gameTitle;
    public final String targetUrl;
    public final String successMessage;
    /**
     * publishedTs, expiresTs and remainingSeconds are stored independently; nothing here derives
     * one from another or checks their order.
     */
    public final long publishedTs;
    public final long expiresTs;
    public final long remainingSeconds;
    public final String status;
    public final String statusReason;
    /**
     * The three permission flags are plain stored values that nothing in this class enforces.
     */
    public final boolean canEdit;
    public final boolean canCancel;
    public final boolean canDelete;
    public final String markerMode;
    /**
     * Stored as given with no range check.
     */
    public final int markerSizePx;
    /**
     * Both audience lists are compared with List.equals, so order and duplicates affect equality.
     */
    public final List audienceUsernames;
    public final List audienceInstallIds;

    /**
     * Every reference parameter is checked for null, and equals and hashCode rely on this. The
     * audience lists arrive as lists and are stored without copying.
     */
    public OwnedGameEntry(String urlHash, String ownerUsername, String gameTitle, String targetUrl, String successMessage, long publishedTs, long expiresTs, long remainingSeconds, String status, String statusReason, boolean canEdit, boolean canCancel, boolean canDelete, String markerMode, int markerSizePx, List audienceUsernames, List audienceInstallIds) {
        Intrinsics.checkNotNullParameter(urlHash, "urlHash");
        Intrinsics.checkNotNullParameter(ownerUsername, "ownerUsername");
        Intrinsics.checkNotNullParameter(gameTitle, "gameTitle");
        Intrinsics.checkNotNullParameter(targetUrl, "targetUrl");
        Intrinsics.checkNotNullParameter(successMessage, "successMessage");
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(statusReason, "statusReason");
        Intrinsics.checkNotNullParameter(markerMode, "markerMode");
        Intrinsics.checkNotNullParameter(audienceUsernames, "audienceUsernames");
        Intrinsics.checkNotNullParameter(audienceInstallIds, "audienceInstallIds");
        this.urlHash = urlHash;
        this.ownerUsername = ownerUsername;
        this.gameTitle = gameTitle;
        this.targetUrl = targetUrl;
        this.successMessage = successMessage;
        this.publishedTs = publishedTs;
        this.expiresTs = expiresTs;
        this.remainingSeconds = remainingSeconds;
        this.status = status;
        this.statusReason = statusReason;
        this.canEdit = canEdit;
        this.canCancel = canCancel;
        this.canDelete = canDelete;
        this.markerMode = markerMode;
        this.markerSizePx = markerSizePx;
        this.audienceUsernames = audienceUsernames;
        this.audienceInstallIds = audienceInstallIds;
    }

    /**
     * Returns the stored value unchanged, with no unit conversion.
     */
    public final long getPublishedTs() {
        return this.publishedTs;
    }

    /**
     * Returns false at the first differing field in declaration order. Intrinsics.areEqual is a
     * null-tolerant equals, and the lists match element by element.
     */
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof OwnedGameEntry)) return false;
        OwnedGameEntry other = (OwnedGameEntry) obj;
        if (!Intrinsics.areEqual(this.urlHash, other.urlHash)) return false;
        if (!Intrinsics.areEqual(this.ownerUsername, other.ownerUsername)) return false;
        if (!Intrinsics.areEqual(this.gameTitle, other.gameTitle)) return false;
        if (!Intrinsics.areEqual(this.targetUrl, other.targetUrl)) return false;
        if (!Intrinsics.areEqual(this.successMessage, other.successMessage)) return false;
        if (this.publishedTs != other.publishedTs) return false;
        if (this.expiresTs != other.expiresTs) return false;
        if (this.remainingSeconds != other.remainingSeconds) return false;
        if (!Intrinsics.areEqual(this.status, other.status)) return false;
        if (!Intrinsics.areEqual(this.statusReason, other.statusReason)) return false;
        if (this.canEdit != other.canEdit) return false;
        if (this.canCancel != other.canCancel) return false;
        if (this.canDelete != other.canDelete) return false;
        if (!Intrinsics.areEqual(this.markerMode, other.markerMode)) return false;
        if (this.markerSizePx != other.markerSizePx) return false;
        if (!Intrinsics.areEqual(this.audienceUsernames, other.audienceUsernames)) return false;
        if (!Intrinsics.areEqual(this.audienceInstallIds, other.audienceInstallIds)) return false;
        return true;
    }

    /**
     * Multiply-by-31 chain over all fields in equals order, with int overflow wrapping.
     * Long.hashCode folds a long as value ^ (value >>> 32), so a publishedTs of 1 adds 1, and
     * 4294967296 also adds 1.
     */
    public final int hashCode() {
        int result = this.urlHash.hashCode();
        result = result * 31 + this.ownerUsername.hashCode();
        result = result * 31 + this.gameTitle.hashCode();
        result = result * 31 + this.targetUrl.hashCode();
        result = result * 31 + this.successMessage.hashCode();
        result = result * 31 + Long.hashCode(this.publishedTs);
        result = result * 31 + Long.hashCode(this.expiresTs);
        result = result * 31 + Long.hashCode(this.remainingSeconds);
        result = result * 31 + this.status.hashCode();
        result = result * 31 + this.statusReason.hashCode();
        int flag = this.canEdit ? 1 : 0;
        result = result * 31 + (flag != 0 ? 1 : flag);
        flag = this.canCancel ? 1 : 0;
        result = result * 31 + (flag != 0 ? 1 : flag);
        flag = this.canDelete ? 1 : 0;
        // Written as a different conditional from the two steps above, but it still adds 1 when
        // canDelete is true and 0 otherwise.
        result = result * 31 + (flag == 0 ? 0 : 1);
        result = result * 31 + this.markerMode.hashCode();
        result = result * 31 + Integer.hashCode(this.markerSizePx);
        result = result * 31 + this.audienceUsernames.hashCode();
        result = result * 31 + this.audienceInstallIds.hashCode();
        return result;
    }

    /**
     * Prints every field by name in declaration order; the lists print through their own toString.
     */
    public final String toString() {
        return "OwnedGameEntry(urlHash=" + this.urlHash
                + ", ownerUsername=" + this.ownerUsername
                + ", gameTitle=" + this.gameTitle
                + ", targetUrl=" + this.targetUrl
                + ", successMessage=" + this.successMessage
                + ", publishedTs=" + this.publishedTs
                + ", expiresTs=" + this.expiresTs
                + ", remainingSeconds=" + this.remainingSeconds
                + ", status=" + this.status
                + ", statusReason=" + this.statusReason
                + ", canEdit=" + this.canEdit
                + ", canCancel=" + this.canCancel
                + ", canDelete=" + this.canDelete
                + ", markerMode=" + this.markerMode
                + ", markerSizePx=" + this.markerSizePx
                + ", audienceUsernames=" + this.audienceUsernames
                + ", audienceInstallIds=" + this.audienceInstallIds
                + ")";
    }
}
