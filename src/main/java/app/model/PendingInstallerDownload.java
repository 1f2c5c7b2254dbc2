/*
 * Immutable record of an installer download, keyed by downloadId, with the file name, version,
 * source url, whether it is an update, and whether it has finished. markCompleted produces the
 * finished form as a new instance. equals, hashCode and toString cover all six fields.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class PendingInstallerDownload {
    public final boolean isUpdate;
    public final String version;
    public final String url;
    public final String fileName;
    /**
     * The download's identifier. It is the first field checked in equality and the seed of the
     * hash.
     */
    public final long downloadId;
    public final boolean completed;

    public PendingInstallerDownload(
        long downloadId,
        String fileName,
        String version,
        String url,
        boolean isUpdate,
        boolean completed
    ) {
        this.downloadId = downloadId;
        this.fileName = fileName;
        this.version = version;
        this.url = url;
        this.isUpdate = isUpdate;
        this.completed = completed;
    }

    /**
     * Copies every field and forces completed to true, leaving the argument unchanged. Calling it
     * on a record that is already completed yields an equal copy.
     */
    public static PendingInstallerDownload markCompleted(
        PendingInstallerDownload download
    ) {
        return new PendingInstallerDownload(
            download.downloadId,
            download.fileName,
            download.version,
            download.url,
            download.isUpdate,
            true
        );
    }
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Identity returns true at once. null or any other type returns false before any field is
        // read.
        if (!(other instanceof PendingInstallerDownload)) return false;

        PendingInstallerDownload that = (PendingInstallerDownload) other;

        if (this.downloadId != that.downloadId) return false;
        if (!Intrinsics.areEqual(this.fileName, that.fileName)) return false;
        if (!Intrinsics.areEqual(this.version, that.version)) return false;
        if (!Intrinsics.areEqual(this.url, that.url)) return false;
        if (this.isUpdate != that.isUpdate) return false;
        if (this.completed != that.completed) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // fileName, version and url are dereferenced and must be non-null here. Each boolean adds
        // 1 or 0 after the running hash is multiplied by 31.
        int result = Long.hashCode(this.downloadId);
        result = 31 * result + this.fileName.hashCode();
        result = 31 * result + this.version.hashCode();
        result = 31 * result + this.url.hashCode();
        result = 31 * result + (this.isUpdate ? 1 : 0);
        result = 31 * result + (this.completed ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PendingInstallerDownload(");
        sb.append("downloadId=").append(this.downloadId);
        sb.append(", fileName=").append(this.fileName);
        sb.append(", version=").append(this.version);
        sb.append(", url=").append(this.url);
        sb.append(", isUpdate=").append(this.isUpdate);
        sb.append(", completed=").append(this.completed);
        sb.append(")");
        return sb.toString();
    }
}
