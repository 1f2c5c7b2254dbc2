package app.model;

import java.util.List;

/**
 * Titled group of report rows with an optional note. Title, rows and note all take part in
 * equality.
 */
public final class ReportSection {
   public final String title;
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
         if (!j1.a_2.c(this.title, section.title)) {
            return false;
         } else if (!j1.a_2.c(this.rows, section.rows)) {
            return false;
         } else {
            return j1.a_2.c(this.note, section.note);
         }
      }
   }

   @Override
   public final int hashCode() {
      // title and rows are dereferenced here, so both must be non-null. Only note is null-checked.
      int result = this.title.hashCode() * 31;
      result = (this.rows.hashCode() + result) * 31;
      return result + (this.note == null ? 0 : this.note.hashCode());
   }

   @Override
   public final String toString() {
      return androidx.activity.h_2.q(new StringBuilder("ReportSection(title=").append(this.title).append(", rows=").append(this.rows)
            .append(", note="), this.note, ")");
   }
}
