/*
 * Immutable debugging record of one page check: whether it matched, the reason, marker and audio
 * assets, egg position, active-window times and an optional nested probe record. Getters expose
 * every field except matched. equals compares all eleven fields, with floats going through
 * Float.compare. hashCode combines the same fields in the same order with the factor 31.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class PageDebugInfo {
   public final boolean matched;
   public final String reason;
   public final String markerMode;
   public final String markerAssetUrl;
   public final String audioAssetUrl;
   public final float audioGain;
   /**
    * Boxed so the egg position can be absent; equals treats two nulls as equal, and hashCode
    * counts null as 0.
    */
   public final Float eggXFraction;
   public final Float eggYFraction;
   /**
    * Both window times are nullable Long values in epoch seconds, compared with
    * Intrinsics.areEqual.
    */
   public final Long activeUntilEpochSeconds;
   public final Long nextActiveAtEpochSeconds;
   /**
    * Nested record whose own equals and hashCode take part in this object's equality and hash.
    */
   public final PageProbeDebugInfo pageProbe;

   public PageDebugInfo(boolean matched, String reason, String markerMode, String markerAssetUrl, String audioAssetUrl, float audioGain, Float eggXFraction, Float eggYFraction, Long activeUntilEpochSeconds, Long nextActiveAtEpochSeconds, PageProbeDebugInfo pageProbe) {
      this.matched = matched;
      this.reason = reason;
      this.markerMode = markerMode;
      this.markerAssetUrl = markerAssetUrl;
      this.audioAssetUrl = audioAssetUrl;
      this.audioGain = audioGain;
      this.eggXFraction = eggXFraction;
      this.eggYFraction = eggYFraction;
      this.activeUntilEpochSeconds = activeUntilEpochSeconds;
      this.nextActiveAtEpochSeconds = nextActiveAtEpochSeconds;
      this.pageProbe = pageProbe;
   }

   public final Long getActiveUntilEpochSeconds() {
      return this.activeUntilEpochSeconds;
   }

   public final String getAudioAssetUrl() {
      return this.audioAssetUrl;
   }

   public final float getAudioGain() {
      return this.audioGain;
   }

   public final Float getEggXFraction() {
      return this.eggXFraction;
   }

   public final Float getEggYFraction() {
      return this.eggYFraction;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PageDebugInfo)) {
         return false;
      } else {
         PageDebugInfo info = (PageDebugInfo) other;
         if (this.matched != info.matched) {
            return false;
         } else if (!Intrinsics.areEqual(this.reason, info.reason)) {
            return false;
         } else if (!Intrinsics.areEqual(this.markerMode, info.markerMode)) {
            return false;
         } else if (!Intrinsics.areEqual(this.markerAssetUrl, info.markerAssetUrl)) {
            return false;
         } else if (!Intrinsics.areEqual(this.audioAssetUrl, info.audioAssetUrl)) {
            return false;
         } else if (Float.compare(this.audioGain, info.audioGain) != 0) {
            return false;
         } else if (!Intrinsics.areEqual(this.eggXFraction, info.eggXFraction)) {
            return false;
         } else if (!Intrinsics.areEqual(this.eggYFraction, info.eggYFraction)) {
            return false;
         } else if (!Intrinsics.areEqual(this.activeUntilEpochSeconds, info.activeUntilEpochSeconds)) {
            return false;
         } else if (!Intrinsics.areEqual(this.nextActiveAtEpochSeconds, info.nextActiveAtEpochSeconds)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.pageProbe, info.pageProbe);
         }
      }
   }

   public final String getMarkerAssetUrl() {
      return this.markerAssetUrl;
   }

   public final String getMarkerMode() {
      return this.markerMode;
   }

   public final Long getNextActiveAtEpochSeconds() {
      return this.nextActiveAtEpochSeconds;
   }

   @Override
   public final int hashCode() {
      int result = (this.matched ? 1 : 0) * 31;
      // reason and markerMode are dereferenced and must be non-null here, although equals accepts
      // null for them.
      result = (result + this.reason.hashCode()) * 31;
      result = (result + this.markerMode.hashCode()) * 31;
      // Nullable fields from here on add 0 to the running hash when null.
      result = (result + (this.markerAssetUrl == null ? 0 : this.markerAssetUrl.hashCode())) * 31;
      result = (result + (this.audioAssetUrl == null ? 0 : this.audioAssetUrl.hashCode())) * 31;
      result = (result + Float.hashCode(this.audioGain)) * 31;
      result = (result + (this.eggXFraction == null ? 0 : this.eggXFraction.hashCode())) * 31;
      result = (result + (this.eggYFraction == null ? 0 : this.eggYFraction.hashCode())) * 31;
      result = (result + (this.activeUntilEpochSeconds == null ? 0 : this.activeUntilEpochSeconds.hashCode())) * 31;
      result = (result + (this.nextActiveAtEpochSeconds == null ? 0 : this.nextActiveAtEpochSeconds.hashCode())) * 31;
      // The last term is added without a further multiply, so the result depends on every field's
      // position.
      return result + (this.pageProbe != null ? this.pageProbe.hashCode() : 0);
   }

   public final PageProbeDebugInfo getPageProbe() {
      return this.pageProbe;
   }

   public final String getReason() {
      return this.reason;
   }

   @Override
   public final String toString() {
      // pageProbe is printed through its own toString, so the nested counters appear inline.
      return "PageDebugInfo(matched=" + this.matched + ", reason=" + this.reason + ", markerMode=" + this.markerMode
            + ", markerAssetUrl=" + this.markerAssetUrl + ", audioAssetUrl=" + this.audioAssetUrl + ", audioGain="
            + this.audioGain + ", eggXFraction=" + this.eggXFraction + ", eggYFraction=" + this.eggYFraction
            + ", activeUntilEpochSeconds=" + this.activeUntilEpochSeconds + ", nextActiveAtEpochSeconds="
            + this.nextActiveAtEpochSeconds + ", pageProbe=" + this.pageProbe + ")";
   }
}
