/*
 * Value holder that wraps a list of report sections. Its equality, hash and string form are each
 * delegated to that list.
 */
package app.model;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceDiagnosticsSnapshot {
   public final List sections;

   public DeviceDiagnosticsSnapshot(List sections) {
      this.sections = sections;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof DeviceDiagnosticsSnapshot)) {
         return false;
      } else {
         DeviceDiagnosticsSnapshot snapshot = (DeviceDiagnosticsSnapshot) other;
         return Intrinsics.areEqual(this.sections, snapshot.sections);
      }
   }

   @Override
   public final int hashCode() {
      // sections is dereferenced here and must be non-null, although equals accepts two null lists
      // through Intrinsics.areEqual.
      return this.sections.hashCode();
   }

   @Override
   public final String toString() {
      return "DeviceDiagnosticsSnapshot(sections=" + this.sections + ")";
   }
}
