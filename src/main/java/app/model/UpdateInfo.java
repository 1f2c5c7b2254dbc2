package app.model;

import androidx.activity.h_2;

import intrinsics.Checks;

/**
 * Value holder for an available update. message, downloadUrl and downloadFileName must be
 * non-null; latestVersion and title are not checked on construction.
 */
public final class UpdateInfo {
    public final String downloadFileName;
    public final String downloadUrl;
    public final String latestVersion;
    public final String message;
    public final String title;

    public UpdateInfo(String latestVersion, String title, String message, String downloadUrl, String downloadFileName) {
        Checks.checkNotNullParameter(message, "message");
        Checks.checkNotNullParameter(downloadUrl, "downloadUrl");
        Checks.checkNotNullParameter(downloadFileName, "downloadFileName");
        this.latestVersion = latestVersion;
        this.title = title;
        this.message = message;
        this.downloadUrl = downloadUrl;
        this.downloadFileName = downloadFileName;
    }

    /**
     * Two instances are equal only when all five fields are equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateInfo)) {
            return false;
        }
        UpdateInfo updateInfo = (UpdateInfo) obj;
        return Checks.areEqual(this.latestVersion, updateInfo.latestVersion) && Checks.areEqual(this.title, updateInfo.title) && Checks.areEqual(this.message, updateInfo.message) && Checks.areEqual(this.downloadUrl, updateInfo.downloadUrl) && Checks.areEqual(this.downloadFileName, updateInfo.downloadFileName);
    }

    /**
     * Covers the same five fields as equals, so equal instances hash alike. latestVersion is
     * hashed directly, without a null guard.
     */
    @Override
    public final int hashCode() {
        return this.downloadFileName.hashCode() + h_2.k(this.downloadUrl, h_2.k(this.message, h_2.k(this.title, this.latestVersion.hashCode() * 31, 31), 31), 31);
    }

    @Override
    public final String toString() {
        String str = this.latestVersion;
        String str2 = this.title;
        String str3 = this.message;
        String str4 = this.downloadUrl;
        String str5 = this.downloadFileName;
        StringBuilder sb = new StringBuilder("UpdateInfo(latestVersion=");
        sb.append(str);
        sb.append(", title=");
        sb.append(str2);
        sb.append(", message=");
        sb.append(str3);
        sb.append(", downloadUrl=");
        sb.append(str4);
        sb.append(", downloadFileName=");
        return h_2.q(sb, str5, ")");
    }
}
