/*
 * Immutable debugging record of one page probe. It holds a source and source group, a
 * request-satisfied flag, two parallel groups of counters (device and ip), an optional retry delay
 * and a blocked flag. Each group has a score, disposition, distinct page count, distinct host
 * count and unmatched check count. Every field except blocked has a getter. equals compares all
 * fifteen fields in declaration order, and hashCode combines them in the same order with the
 * factor 31.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class PageProbeDebugInfo {
   public final String source;
   public final String sourceGroup;
   public final boolean requestSatisfied;
   /**
    * These five device fields mirror the five ip fields below one for one and in the same order.
    */
   public final int deviceScore;
   public final String deviceDisposition;
   public final int deviceDistinctPages;
   public final int deviceDistinctHosts;
   public final int deviceUnmatchedChecks;
   /**
    * The ip counterparts of the device fields above, compared and hashed right after them.
    */
   public final int ipScore;
   public final String ipDisposition;
   public final int ipDistinctPages;
   public final int ipDistinctHosts;
   public final int ipUnmatchedChecks;
   /**
    * The only nullable numeric field. Two nulls are equal, and null adds 0 to the hash.
    */
   public final Long retryAfterSeconds;
   /**
    * Has no getter, so callers read the field directly.
    */
   public final boolean blocked;

   public PageProbeDebugInfo(String source, String sourceGroup, boolean requestSatisfied, int deviceScore, String deviceDisposition, int deviceDistinctPages, int deviceDistinctHosts, int deviceUnmatchedChecks, int ipScore, String ipDisposition, int ipDistinctPages, int ipDistinctHosts, int ipUnmatchedChecks, Long retryAfterSeconds, boolean blocked) {
      this.source = source;
      this.sourceGroup = sourceGroup;
      this.requestSatisfied = requestSatisfied;
      this.deviceScore = deviceScore;
      this.deviceDisposition = deviceDisposition;
      this.deviceDistinctPages = deviceDistinctPages;
      this.deviceDistinctHosts = deviceDistinctHosts;
      this.deviceUnmatchedChecks = deviceUnmatchedChecks;
      this.ipScore = ipScore;
      this.ipDisposition = ipDisposition;
      this.ipDistinctPages = ipDistinctPages;
      this.ipDistinctHosts = ipDistinctHosts;
      this.ipUnmatchedChecks = ipUnmatchedChecks;
      this.retryAfterSeconds = retryAfterSeconds;
      this.blocked = blocked;
   }

   public final String getDeviceDisposition() {
      return this.deviceDisposition;
   }

   public final int getDeviceDistinctHosts() {
      return this.deviceDistinctHosts;
   }

   public final int getDeviceDistinctPages() {
      return this.deviceDistinctPages;
   }

   public final int getDeviceScore() {
      return this.deviceScore;
   }

   public final int getDeviceUnmatchedChecks() {
      return this.deviceUnmatchedChecks;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PageProbeDebugInfo)) {
         return false;
      } else {
         PageProbeDebugInfo info = (PageProbeDebugInfo) other;
         // Checks run in declaration order and return at the first difference; strings go through
         // Intrinsics.areEqual, and ints and booleans go through !=.
         if (!Intrinsics.areEqual(this.source, info.source)) {
            return false;
         } else if (!Intrinsics.areEqual(this.sourceGroup, info.sourceGroup)) {
            return false;
         } else if (this.requestSatisfied != info.requestSatisfied) {
            return false;
         } else if (this.deviceScore != info.deviceScore) {
            return false;
         } else if (!Intrinsics.areEqual(this.deviceDisposition, info.deviceDisposition)) {
            return false;
         } else if (this.deviceDistinctPages != info.deviceDistinctPages) {
            return false;
         } else if (this.deviceDistinctHosts != info.deviceDistinctHosts) {
            return false;
         } else if (this.deviceUnmatchedChecks != info.deviceUnmatchedChecks) {
            return false;
         } else if (this.ipScore != info.ipScore) {
            return false;
         } else if (!Intrinsics.areEqual(this.ipDisposition, info.ipDisposition)) {
            return false;
         } else if (this.ipDistinctPages != info.ipDistinctPages) {
            return false;
         } else if (this.ipDistinctHosts != info.ipDistinctHosts) {
            return false;
         } else if (this.ipUnmatchedChecks != info.ipUnmatchedChecks) {
            return false;
         } else if (!Intrinsics.areEqual(this.retryAfterSeconds, info.retryAfterSeconds)) {
            return false;
         } else {
            return this.blocked == info.blocked;
         }
      }
   }

   public final String getIpDisposition() {
      return this.ipDisposition;
   }

   public final int getIpDistinctHosts() {
      return this.ipDistinctHosts;
   }

   public final int getIpDistinctPages() {
      return this.ipDistinctPages;
   }

   @Override
   public final int hashCode() {
      // source, sourceGroup, deviceDisposition and ipDisposition are dereferenced below and must
      // be non-null, although equals tolerates null for them.
      int result = this.source.hashCode() * 31;
      result = (result + this.sourceGroup.hashCode()) * 31;
      // Booleans contribute 1 or 0. For example, requestSatisfied true adds 1 before the multiply
      // by 31.
      result = (result + (this.requestSatisfied ? 1 : 0)) * 31;
      result = (result + Integer.hashCode(this.deviceScore)) * 31;
      result = (result + this.deviceDisposition.hashCode()) * 31;
      result = (result + Integer.hashCode(this.deviceDistinctPages)) * 31;
      result = (result + Integer.hashCode(this.deviceDistinctHosts)) * 31;
      result = (result + Integer.hashCode(this.deviceUnmatchedChecks)) * 31;
      result = (result + Integer.hashCode(this.ipScore)) * 31;
      result = (result + this.ipDisposition.hashCode()) * 31;
      result = (result + Integer.hashCode(this.ipDistinctPages)) * 31;
      result = (result + Integer.hashCode(this.ipDistinctHosts)) * 31;
      result = (result + Integer.hashCode(this.ipUnmatchedChecks)) * 31;
      // Long.hashCode XORs the high and low halves; a retry of 30 seconds contributes 30.
      result = (result + (this.retryAfterSeconds == null ? 0 : this.retryAfterSeconds.hashCode())) * 31;
      // blocked is added last without a multiply, so toggling it changes the hash by exactly 1.
      return result + (this.blocked ? 1 : 0);
   }

   public final int getIpScore() {
      return this.ipScore;
   }

   public final int getIpUnmatchedChecks() {
      return this.ipUnmatchedChecks;
   }

   public final boolean getRequestSatisfied() {
      return this.requestSatisfied;
   }

   public final Long getRetryAfterSeconds() {
      return this.retryAfterSeconds;
   }

   public final String getSource() {
      return this.source;
   }

   public final String getSourceGroup() {
      return this.sourceGroup;
   }

   @Override
   public final String toString() {
      // Prints every field, including blocked, in declaration order.
      return "PageProbeDebugInfo(source=" + this.source + ", sourceGroup=" + this.sourceGroup + ", requestSatisfied="
            + this.requestSatisfied + ", deviceScore=" + this.deviceScore + ", deviceDisposition=" + this.deviceDisposition
            + ", deviceDistinctPages=" + this.deviceDistinctPages + ", deviceDistinctHosts=" + this.deviceDistinctHosts
            + ", deviceUnmatchedChecks=" + this.deviceUnmatchedChecks + ", ipScore=" + this.ipScore + ", ipDisposition="
            + this.ipDisposition + ", ipDistinctPages=" + this.ipDistinctPages + ", ipDistinctHosts=" + this.ipDistinctHosts
            + ", ipUnmatchedChecks=" + this.ipUnmatchedChecks + ", retryAfterSeconds=" + this.retryAfterSeconds
            + ", blocked=" + this.blocked + ")";
   }
}
