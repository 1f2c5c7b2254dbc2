/*
 * A titled group of report rows with an optional note. equals compares title, rows and note, and
 * hashCode combines the same three fields with the factor 31.
 */
package app.model;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class ReportSection {
   public final String title;
   /**
    * A raw list, so section equality depends on List.equals and thus on each row's own equals, in
    * order.
    */
   public final List rows;
   public final String note;

   public ReportSection(String title, List rows, String note) {
      this.title = title;
      this.rows = rows;
      this.note = note;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ReportSection)) {
         return false;
      } else {
         ReportSection section = (ReportSection) other;
         if (!Intrinsics.areEqual(this.title, section.title)) {
            return false;
         } else if (!Intrinsics.areEqual(this.rows, section.rows)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.note, section.note);
         }
      }
   }

   @Override
   public final int hashCode() {
      // title and rows must be non-null here. A null note adds 0 to the final result.
      int result = this.title.hashCode() * 31;
      result = (this.rows.hashCode() + result) * 31;
      return result + (this.note == null ? 0 : this.note.hashCode());
   }

   @Override
   public final String toString() {
      return new StringBuilder("ReportSection(title=").append(this.title).append(", rows=").append(this.rows)
            .append(", note=").append(this.note).append(")").toString();
   }
}
