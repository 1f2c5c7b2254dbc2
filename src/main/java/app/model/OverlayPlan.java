/*
 * Wraps the list of overlay markers to render and takes equality and hashing from the list itself.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/** The list of overlay markers to render. */
public final class OverlayPlan {
    public final List markers;

    /**
     * The list is stored by reference without a copy, so later changes to it show through
     * getMarkers, equals and hashCode.
     */
    public OverlayPlan(ArrayList markers) {
        this.markers = markers;
    }

    public final List getMarkers() {
        return this.markers;
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof OverlayPlan)) return false;
        OverlayPlan other = (OverlayPlan) obj;
        if (!Intrinsics.areEqual(this.markers, other.markers)) return false;
        return true;
    }

    public final int hashCode() {
        return this.markers.hashCode();
    }

    public final String toString() {
        return "OverlayPlan(markers=" + this.markers + ")";
    }
}
