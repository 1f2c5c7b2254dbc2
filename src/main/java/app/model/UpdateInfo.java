/*
 * Immutable value describing an available update: latest version, title, message, download URL and
 * download file name. Equality, hashing and the string form all cover the five fields.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateInfo {
    public final String downloadFileName;
    public final String downloadUrl;
    public final String latestVersion;
    public final String message;
    public final String title;

    /**
     * Only message, downloadUrl and downloadFileName are checked for null here; a null one throws
     * before any field is assigned.
     */
    public UpdateInfo(String latestVersion, String title, String message, String downloadUrl, String downloadFileName) {
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(downloadUrl, "downloadUrl");
        Intrinsics.checkNotNullParameter(downloadFileName, "downloadFileName");
        this.latestVersion = latestVersion;
        this.title = title;
        this.message = message;
        this.downloadUrl = downloadUrl;
        this.downloadFileName = downloadFileName;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateInfo)) {
            return false;
        }
        UpdateInfo other = (UpdateInfo) obj;
        // Compares the fields in declaration order with null-tolerant areEqual and stops at the
        // first mismatch.
        return Intrinsics.areEqual(this.latestVersion, other.latestVersion) && Intrinsics.areEqual(this.title, other.title) && Intrinsics.areEqual(this.message, other.message) && Intrinsics.areEqual(this.downloadUrl, other.downloadUrl) && Intrinsics.areEqual(this.downloadFileName, other.downloadFileName);
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31 in the order latestVersion, title, message,
        // downloadUrl, downloadFileName. If every field hash were 1, this gives
        // ((32*31+1)*31+1)*31+1 = 954305.
        return this.downloadFileName.hashCode() + (((this.latestVersion.hashCode() * 31 + this.title.hashCode()) * 31 + this.message.hashCode()) * 31 + this.downloadUrl.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        // Produces "UpdateInfo(latestVersion=..., title=..., message=..., downloadUrl=...,
        // downloadFileName=...)" in field order.
        StringBuilder sb = new StringBuilder("UpdateInfo(latestVersion=");
        sb.append(this.latestVersion);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", message=");
        sb.append(this.message);
        sb.append(", downloadUrl=");
        sb.append(this.downloadUrl);
        sb.append(", downloadFileName=");
        return sb.append(this.downloadFileName).append(")").toString();
    }
}
