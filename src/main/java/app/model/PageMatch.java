/*
 * Immutable result of a successful page match: a page token, the egg position as fractions, marker
 * mode and size, marker, audio and PDF asset URLs, audio gain and a restart token. Getters cover
 * every field except pageToken and restartToken. equals and hashCode both use all ten fields in
 * declaration order.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class PageMatch {
   public final String pageToken;
   /**
    * Unlike in PageDebugInfo, the egg fractions here are primitive floats, so a match always
    * carries a position.
    */
   public final float eggXFraction;
   public final float eggYFraction;
   public final String markerMode;
   public final String markerAssetUrl;
   public final String audioAssetUrl;
   public final float audioGain;
   public final String pdfAssetUrl;
   /**
    * A plain int compared with !=. Integer.hashCode returns the value itself, so 48 contributes 48
    * before the multiply.
    */
   public final int markerSizePx;
   public final String restartToken;

   public PageMatch(String pageToken, float eggXFraction, float eggYFraction, String markerMode, String markerAssetUrl, String audioAssetUrl, float audioGain, String pdfAssetUrl, int markerSizePx, String restartToken) {
      this.pageToken = pageToken;
      this.eggXFraction = eggXFraction;
      this.eggYFraction = eggYFraction;
      this.markerMode = markerMode;
      this.markerAssetUrl = markerAssetUrl;
      this.audioAssetUrl = audioAssetUrl;
      this.audioGain = audioGain;
      this.pdfAssetUrl = pdfAssetUrl;
      this.markerSizePx = markerSizePx;
      this.restartToken = restartToken;
   }

   public final String getAudioAssetUrl() {
      return this.audioAssetUrl;
   }

   public final float getAudioGain() {
      return this.audioGain;
   }

   public final float getEggXFraction() {
      return this.eggXFraction;
   }

   public final float getEggYFraction() {
      return this.eggYFraction;
   }

   public final String getMarkerAssetUrl() {
      return this.markerAssetUrl;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PageMatch)) {
         return false;
      } else {
         PageMatch match = (PageMatch) other;
         if (!Intrinsics.areEqual(this.pageToken, match.pageToken)) {
            return false;
         } else if (Float.compare(this.eggXFraction, match.eggXFraction) != 0) {
            return false;
         } else if (Float.compare(this.eggYFraction, match.eggYFraction) != 0) {
            return false;
         } else if (!Intrinsics.areEqual(this.markerMode, match.markerMode)) {
            return false;
         } else if (!Intrinsics.areEqual(this.markerAssetUrl, match.markerAssetUrl)) {
            return false;
         } else if (!Intrinsics.areEqual(this.audioAssetUrl, match.audioAssetUrl)) {
            return false;
         } else if (Float.compare(this.audioGain, match.audioGain) != 0) {
            // pdfAssetUrl and restartToken are compared null-safely and may be absent.
            return false;
         } else if (!Intrinsics.areEqual(this.pdfAssetUrl, match.pdfAssetUrl)) {
            return false;
         } else if (this.markerSizePx != match.markerSizePx) {
            return false;
         } else {
            return Intrinsics.areEqual(this.restartToken, match.restartToken);
         }
      }
   }

   public final String getMarkerMode() {
      return this.markerMode;
   }

   public final int getMarkerSizePx() {
      return this.markerSizePx;
   }

   public final String getPdfAssetUrl() {
      return this.pdfAssetUrl;
   }

   @Override
   public final int hashCode() {
      // pageToken and markerMode are dereferenced and must be non-null. markerAssetUrl,
      // audioAssetUrl, pdfAssetUrl and restartToken each add 0 when null.
      int result = this.pageToken.hashCode() * 31;
      result = (result + Float.hashCode(this.eggXFraction)) * 31;
      result = (result + Float.hashCode(this.eggYFraction)) * 31;
      result = (result + this.markerMode.hashCode()) * 31;
      result = (result + (this.markerAssetUrl == null ? 0 : this.markerAssetUrl.hashCode())) * 31;
      result = (result + (this.audioAssetUrl == null ? 0 : this.audioAssetUrl.hashCode())) * 31;
      result = (result + Float.hashCode(this.audioGain)) * 31;
      result = (result + (this.pdfAssetUrl == null ? 0 : this.pdfAssetUrl.hashCode())) * 31;
      result = (result + Integer.hashCode(this.markerSizePx)) * 31;
      // The final term is added without a multiply; a null restartToken leaves the result
      // unchanged.
      return result + (this.restartToken != null ? this.restartToken.hashCode() : 0);
   }

   @Override
   public final String toString() {
      // The builder chain prints the fields in declaration order, with nulls shown as "null" by
      // StringBuilder.append.
      return new StringBuilder("PageMatch(pageToken=").append(this.pageToken).append(", eggXFraction=")
            .append(this.eggXFraction).append(", eggYFraction=").append(this.eggYFraction).append(", markerMode=").append(this.markerMode)
            .append(", markerAssetUrl=").append(this.markerAssetUrl).append(", audioAssetUrl=").append(this.audioAssetUrl).append(", audioGain=")
            .append(this.audioGain).append(", pdfAssetUrl=").append(this.pdfAssetUrl).append(", markerSizePx=").append(this.markerSizePx)
            .append(", restartToken=").append(this.restartToken).append(")").toString();
   }
}
