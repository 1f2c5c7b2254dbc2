package app.model;

import app.checks.Checks;

/**
 * Immutable value type. label and fileName must be non-null. latestDisplayName may be null, and
 * equals handles it through Checks.areEqual.
 */
public final class BackupDiscoveryItem {
    public final int matchCount;
    public final long latestModified;
    public final String label;
    public final String fileName;
    public final String latestDisplayName;

    public BackupDiscoveryItem(String label, String fileName, int matchCount, String latestDisplayName, long latestModified) {
        Checks.checkParameterNotNull(label, "label");
        Checks.checkParameterNotNull(fileName, "fileName");
        this.label = label;
        this.fileName = fileName;
        this.matchCount = matchCount;
        this.latestDisplayName = latestDisplayName;
        this.latestModified = latestModified;
    }

    public final String getLabel() {
        return this.label;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BackupDiscoveryItem)) {
            return false;
        }
        BackupDiscoveryItem backupDiscoveryItem = (BackupDiscoveryItem) other;
        // Equality covers all five fields. hashCode combines the same five, so they have to change
        // together.
        return Checks.areEqual(this.label, backupDiscoveryItem.label) && Checks.areEqual(this.fileName, backupDiscoveryItem.fileName) && this.matchCount == backupDiscoveryItem.matchCount && Checks.areEqual(this.latestDisplayName, backupDiscoveryItem.latestDisplayName) && this.latestModified == backupDiscoveryItem.latestModified;
    }

    public final int hashCode() {
        return Long.hashCode(this.latestModified) + androidx.activity.h_2.k(this.latestDisplayName, androidx.activity.h_2.i(this.matchCount, androidx.activity.h_2.k(this.fileName, this.label.hashCode() * 31, 31), 31), 31);
    }

    public final String toString() {
        return "BackupDiscoveryItem(label=" + this.label + ", fileName=" + this.fileName + ", matchCount=" + this.matchCount + ", latestDisplayName=" + this.latestDisplayName
                + ", latestModified=" + this.latestModified + ")";
    }
}
