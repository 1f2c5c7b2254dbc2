/*
 * Immutable record of one download entry: its content URI, display name, relative path and
 * modification time. equals compares all four fields in declaration order. hashCode folds the same
 * fields with the factor 31, so equal entries always hash alike and can serve as map keys or set
 * members.
 */
package app.model;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadBackupEntry {
   public final Uri uri;
   public final String displayName;
   public final String relativePath;
   public final long dateModified;

   public DownloadBackupEntry(Uri uri, String displayName, String relativePath, long dateModified) {
      this.uri = uri;
      this.displayName = displayName;
      this.relativePath = relativePath;
      this.dateModified = dateModified;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof DownloadBackupEntry)) {
         return false;
      } else {
         DownloadBackupEntry entry = (DownloadBackupEntry) other;
         // Intrinsics.areEqual treats two nulls as equal, so entries whose names or paths are both
         // null still match.
         if (!Intrinsics.areEqual(this.uri, entry.uri)) {
            return false;
         } else if (!Intrinsics.areEqual(this.displayName, entry.displayName)) {
            return false;
         } else if (!Intrinsics.areEqual(this.relativePath, entry.relativePath)) {
            return false;
         } else {
            // The timestamp is compared as an exact long; the units are not interpreted here.
            return this.dateModified == entry.dateModified;
         }
      }
   }

   @Override
   public final int hashCode() {
      // uri is dereferenced here and must be non-null. A null displayName or relativePath adds 0.
      int result = this.uri.hashCode() * 31;
      result = (result + (this.displayName == null ? 0 : this.displayName.hashCode())) * 31;
      result = (result + (this.relativePath == null ? 0 : this.relativePath.hashCode())) * 31;
      // The timestamp is added without a further multiply. Long.hashCode XORs the high and low 32
      // bits, so a dateModified of 1 contributes 1.
      return Long.hashCode(this.dateModified) + result;
   }

   @Override
   public final String toString() {
      return "DownloadBackupEntry(uri=" + this.uri + ", displayName=" + this.displayName + ", relativePath="
            + this.relativePath + ", dateModified=" + this.dateModified + ")";
   }
}
