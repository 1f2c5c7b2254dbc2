/*
 * Immutable summary of one scan for backup files. It records whether the Downloads folder and a
 * restore tree are in use, file and duplicate counts, and what a unified bundle held: per-category
 * counts, an optional score, presence flags and a save time, plus the list of found items. Every
 * field is set once in the constructor and can be read directly or through its getter. equals,
 * hashCode and toString cover all fields in declaration order, in the pattern of a Kotlin data
 * class, so two snapshots are equal only when every field matches, including the items list.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BackupDiscoverySnapshot {
    /**
     * Not read from disk or passed in: the constructor has no parameter for it and assigns one
     * fixed label, so it holds the same text in every instance and never makes two snapshots
     * differ in equals.
     */
    public final String folderPath;
    public final boolean usesDownloadsFolder;
    public final boolean restoreTreeConfigured;
    public final int totalFiles;
    public final int duplicateFiles;
    public final boolean unifiedBundlePresent;
    public final int unifiedBookmarksCount;
    public final int unifiedHistoryCount;
    public final int unifiedMessagesCount;
    public final int unifiedRewardsCount;
    /**
     * Boxed so it can be null, unlike the other counts; equals treats two nulls as equal and
     * hashCode maps null to 0.
     */
    public final Integer unifiedBubbleScore;
    public final boolean unifiedSettingsPresent;
    public final boolean unifiedInstallIdPresent;
    public final long unifiedSavedAt;
    /**
     * Raw, untyped list; equals and hashCode delegate to the list itself, so for an ArrayList both
     * element order and each element's own equals matter.
     */
    public final List items;

    /**
     * The items argument is stored by reference, not copied, so later changes made by the caller
     * to that list show up in this snapshot and change its hashCode.
     */
    public BackupDiscoverySnapshot(boolean usesDownloadsFolder, boolean restoreTreeConfigured, int totalFiles, int duplicateFiles, boolean unifiedBundlePresent, int unifiedBookmarksCount, int unifiedHistoryCount, int unifiedMessagesCount, int unifiedRewardsCount, Integer unifiedBubbleScore, boolean unifiedSettingsPresent, boolean unifiedInstallIdPresent, long unifiedSavedAt, ArrayList items) {
        // Fixed label rather than a constructor argument, so every snapshot reports the same
        // folder text.
        folderPath = "Downloads scavnj backup folder";
        this.usesDownloadsFolder = usesDownloadsFolder;
        this.restoreTreeConfigured = restoreTreeConfigured;
        this.totalFiles = totalFiles;
        this.duplicateFiles = duplicateFiles;
        this.unifiedBundlePresent = unifiedBundlePresent;
        this.unifiedBookmarksCount = unifiedBookmarksCount;
        this.unifiedHistoryCount = unifiedHistoryCount;
        this.unifiedMessagesCount = unifiedMessagesCount;
        this.unifiedRewardsCount = unifiedRewardsCount;
        this.unifiedBubbleScore = unifiedBubbleScore;
        this.unifiedSettingsPresent = unifiedSettingsPresent;
        this.unifiedInstallIdPresent = unifiedInstallIdPresent;
        this.unifiedSavedAt = unifiedSavedAt;
        this.items = items;
    }

    public final int getDuplicateFiles() {
        return duplicateFiles;
    }

    public final String getFolderPath() {
        return folderPath;
    }

    public final List getItems() {
        return items;
    }

    public final boolean getRestoreTreeConfigured() {
        return restoreTreeConfigured;
    }

    public final int getTotalFiles() {
        return totalFiles;
    }

    @Override
    public final boolean equals(Object o) {
        // Identity shortcut; it also makes a snapshot equal to itself without walking all fifteen
        // fields.
        if (this == o) {
            return true;
        }
        if (!(o instanceof BackupDiscoverySnapshot)) {
            return false;
        }
        BackupDiscoverySnapshot other = (BackupDiscoverySnapshot) o;
        // Intrinsics.areEqual is a null-safe equals; fields are checked in declaration order and
        // the first mismatch returns false.
        if (!Intrinsics.areEqual(folderPath, other.folderPath)) {
            return false;
        }
        if (usesDownloadsFolder != other.usesDownloadsFolder) {
            return false;
        }
        if (restoreTreeConfigured != other.restoreTreeConfigured) {
            return false;
        }
        if (totalFiles != other.totalFiles) {
            return false;
        }
        if (duplicateFiles != other.duplicateFiles) {
            return false;
        }
        if (unifiedBundlePresent != other.unifiedBundlePresent) {
            return false;
        }
        if (unifiedBookmarksCount != other.unifiedBookmarksCount) {
            return false;
        }
        if (unifiedHistoryCount != other.unifiedHistoryCount) {
            return false;
        }
        if (unifiedMessagesCount != other.unifiedMessagesCount) {
            return false;
        }
        if (unifiedRewardsCount != other.unifiedRewardsCount) {
            return false;
        }
        if (!Intrinsics.areEqual(unifiedBubbleScore, other.unifiedBubbleScore)) {
            return false;
        }
        if (unifiedSettingsPresent != other.unifiedSettingsPresent) {
            return false;
        }
        if (unifiedInstallIdPresent != other.unifiedInstallIdPresent) {
            return false;
        }
        if (unifiedSavedAt != other.unifiedSavedAt) {
            return false;
        }
        if (!Intrinsics.areEqual(items, other.items)) {
            return false;
        }
        return true;
    }

    public final int getUnifiedBookmarksCount() {
        return unifiedBookmarksCount;
    }

    public final boolean getUnifiedBundlePresent() {
        return unifiedBundlePresent;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier chain: each step adds one field's hash and multiplies by 31, and
        // booleans add 1 or 0. Example: if the folderPath string hash is h and usesDownloadsFolder
        // is true, the result after two steps is (h*31 + 1)*31.
        int result = folderPath.hashCode() * 31;
        result = (result + (usesDownloadsFolder ? 1 : 0)) * 31;
        result = (result + (restoreTreeConfigured ? 1 : 0)) * 31;
        result = (result + Integer.hashCode(totalFiles)) * 31;
        result = (result + Integer.hashCode(duplicateFiles)) * 31;
        result = (result + (unifiedBundlePresent ? 1 : 0)) * 31;
        result = (result + Integer.hashCode(unifiedBookmarksCount)) * 31;
        result = (result + Integer.hashCode(unifiedHistoryCount)) * 31;
        result = (result + Integer.hashCode(unifiedMessagesCount)) * 31;
        result = (result + Integer.hashCode(unifiedRewardsCount)) * 31;
        Integer bubbleScore = unifiedBubbleScore;
        // A null score contributes 0, matching equals, where two null scores are equal.
        result = (result + (bubbleScore == null ? 0 : bubbleScore.hashCode())) * 31;
        result = (result + (unifiedSettingsPresent ? 1 : 0)) * 31;
        result = (result + (unifiedInstallIdPresent ? 1 : 0)) * 31;
        // Long.hashCode folds the high and low 32 bits together with XOR, so the whole long value
        // affects the hash.
        result = (result + Long.hashCode(unifiedSavedAt)) * 31;
        // The items hash is added last without a trailing multiply, which keeps hashCode
        // consistent with equals over the same fifteen fields.
        return items.hashCode() + result;
    }

    public final int getUnifiedHistoryCount() {
        return unifiedHistoryCount;
    }

    public final boolean getUnifiedInstallIdPresent() {
        return unifiedInstallIdPresent;
    }

    public final int getUnifiedMessagesCount() {
        return unifiedMessagesCount;
    }

    public final int getUnifiedRewardsCount() {
        return unifiedRewardsCount;
    }

    public final long getUnifiedSavedAt() {
        return unifiedSavedAt;
    }

    public final boolean getUnifiedSettingsPresent() {
        return unifiedSettingsPresent;
    }

    public final boolean getUsesDownloadsFolder() {
        return usesDownloadsFolder;
    }

    public final Integer getUnifiedBubbleScore() {
        return unifiedBubbleScore;
    }

    @Override
    public final String toString() {
        // Prints every field by name; items uses the list's own toString, so large lists give long
        // output.
        return "BackupDiscoverySnapshot(folderPath=" + folderPath + ", usesDownloadsFolder=" + usesDownloadsFolder
                + ", restoreTreeConfigured=" + restoreTreeConfigured + ", totalFiles=" + totalFiles
                + ", duplicateFiles=" + duplicateFiles + ", unifiedBundlePresent=" + unifiedBundlePresent
                + ", unifiedBookmarksCount=" + unifiedBookmarksCount + ", unifiedHistoryCount=" + unifiedHistoryCount
                + ", unifiedMessagesCount=" + unifiedMessagesCount + ", unifiedRewardsCount=" + unifiedRewardsCount
                + ", unifiedBubbleScore=" + unifiedBubbleScore + ", unifiedSettingsPresent=" + unifiedSettingsPresent
                + ", unifiedInstallIdPresent=" + unifiedInstallIdPresent + ", unifiedSavedAt=" + unifiedSavedAt
                + ", items=" + items + ")";
    }
}
