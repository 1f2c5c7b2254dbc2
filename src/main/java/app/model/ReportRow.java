/*
 * One labelled value in a report section, with a monospace flag. equals compares all three fields,
 * and hashCode combines them with the factor 31.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class ReportRow {
   public final String label;
   public final String value;
   public final boolean monospace;

   public ReportRow(String label, String value, boolean monospace) {
      this.label = label;
      this.value = value;
      this.monospace = monospace;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ReportRow)) {
         return false;
      } else {
         ReportRow row = (ReportRow) other;
         if (!Intrinsics.areEqual(this.label, row.label)) {
            return false;
         } else if (!Intrinsics.areEqual(this.value, row.value)) {
            return false;
         } else {
            // The flag takes part in equality, so the same label and value with different
            // monospace settings are different rows.
            return this.monospace == row.monospace;
         }
      }
   }

   @Override
   public final int hashCode() {
      // label and value are dereferenced and must be non-null here. monospace true then adds 1 to
      // the final result.
      int result = this.label.hashCode() * 31;
      result = (result + this.value.hashCode()) * 31;
      return result + (this.monospace ? 1 : 0);
   }

   @Override
   public final String toString() {
      return "ReportRow(label=" + this.label + ", value=" + this.value + ", monospace=" + this.monospace + ")";
   }
}
