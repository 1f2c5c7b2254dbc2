/*
 * Models one backup found during discovery: a label and file name, how many entries matched, and
 * the display name and modified time of the newest match. Equality and hashing cover all five
 * fields, so two items built from the same values behave as the same key in maps and sets.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable value type. label and fileName must be non-null. latestDisplayName may be null, and
 * equals and hashCode handle it.
 */
public final class BackupDiscoveryItem {
    public final int matchCount;
    public final long latestModified;
    public final String label;
    public final String fileName;
    public final String latestDisplayName;

    /**
     * Rejects a null label or fileName before any field is set. The other arguments are stored
     * unchecked, so a negative matchCount is kept as given.
     */
    public BackupDiscoveryItem(String label, String fileName, int matchCount, String latestDisplayName, long latestModified) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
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
        BackupDiscoveryItem item = (BackupDiscoveryItem) other;
        return Intrinsics.areEqual(this.label, item.label) && Intrinsics.areEqual(this.fileName, item.fileName) && this.matchCount == item.matchCount && Intrinsics.areEqual(this.latestDisplayName, item.latestDisplayName) && this.latestModified == item.latestModified;
    }

    public final int hashCode() {
        String displayName = this.latestDisplayName;
        // Folds the first four fields in declaration order with multiplier 31, with a null display
        // name counting as 0, then adds latestModified after the last multiply. Example with label
        // "a" (97), fileName "b" (98), matchCount 0, a null name and latestModified 0:
        // 97*31+98=3105, 3105*31=96255, 96255*31=2983905, 2983905*31=92501055.
        return Long.hashCode(this.latestModified) + ((((this.label.hashCode() * 31 + this.fileName.hashCode()) * 31 + Integer.hashCode(this.matchCount)) * 31) + (displayName == null ? 0 : displayName.hashCode())) * 31;
    }

    public final String toString() {
        return "BackupDiscoveryItem(label=" + this.label + ", fileName=" + this.fileName + ", matchCount=" + this.matchCount + ", latestDisplayName=" + this.latestDisplayName
                + ", latestModified=" + this.latestModified + ")";
    }
}
