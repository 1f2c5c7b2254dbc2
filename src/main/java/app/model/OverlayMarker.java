/*
 * Describes one overlay marker as an immutable value: position as fractions, egg and full-height
 * flags, a mode string, an optional asset, size, colour and shape, bubble and graffiti flags with
 * optional graffiti details, and a rotation. The full constructor null-checks only id and
 * markerMode. The masked constructor swaps chosen arguments for fixed defaults and then delegates
 * to the full constructor. equals and hashCode use all sixteen fields in the same order and
 * compare floats by bit pattern, so the two stay consistent.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * One marker of an overlay plan: its position as fractions, whether it is an egg, whether it
 * spans the full page height, plus its visual attributes.
 */
public final class OverlayMarker {
    public final String id;
    /**
     * Not range-checked; any float, including NaN or values outside 0 to 1, is stored as given.
     */
    public final float xFraction;
    public final float yFraction;
    public final boolean isEgg;
    public final boolean spansFullPageHeight;
    public final String markerMode;
    public final String markerAssetUrl;
    /**
     * Nullable, like the other boxed and String fields after markerMode; null counts as a value of
     * its own in equals and hashCode.
     */
    public final Integer sizePx;
    public final Integer bubbleColor;
    public final String bubbleShapeId;
    public final boolean isDecorativeBubble;
    public final boolean isGraffiti;
    public final String graffitiId;
    public final String graffitiLabelText;
    public final String graffitiSenderUsername;
    public final float rotationDegrees;

    /**
     * Only id and markerMode are checked for null, before any field is set; every other argument
     * is stored as passed.
     */
    public OverlayMarker(
        String id,
        float xFraction,
        float yFraction,
        boolean isEgg,
        boolean spansFullPageHeight,
        String markerMode,
        String markerAssetUrl,
        Integer sizePx,
        Integer bubbleColor,
        String bubbleShapeId,
        boolean isDecorativeBubble,
        boolean isGraffiti,
        String graffitiId,
        String graffitiLabelText,
        String graffitiSenderUsername,
        float rotationDegrees
    ) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(markerMode, "markerMode");
        this.id = id;
        this.xFraction = xFraction;
        this.yFraction = yFraction;
        this.isEgg = isEgg;
        this.spansFullPageHeight = spansFullPageHeight;
        this.markerMode = markerMode;
        this.markerAssetUrl = markerAssetUrl;
        this.sizePx = sizePx;
        this.bubbleColor = bubbleColor;
        this.bubbleShapeId = bubbleShapeId;
        this.isDecorativeBubble = isDecorativeBubble;
        this.isGraffiti = isGraffiti;
        this.graffitiId = graffitiId;
        this.graffitiLabelText = graffitiLabelText;
        this.graffitiSenderUsername = graffitiSenderUsername;
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * Each set mask bit replaces one argument with a default: 0x10 through 0x8000 map in order to
     * spansFullPageHeight through rotationDegrees, giving false, "existing_dot", null or 0.0f.
     * Bits below 0x10 change nothing, so id, position and isEgg are always taken as passed.
     * Example: mask 0x8020 sets the mode to "existing_dot" and rotation to 0.0f and leaves the
     * rest as given.
     */
    public OverlayMarker(
        String id,
        float xFraction,
        float yFraction,
        boolean isEgg,
        boolean spansFullPageHeight,
        String markerMode,
        String markerAssetUrl,
        Integer sizePx,
        Integer bubbleColor,
        String bubbleShapeId,
        boolean isDecorativeBubble,
        boolean isGraffiti,
        String graffitiId,
        String graffitiLabelText,
        String graffitiSenderUsername,
        float rotationDegrees,
        int mask
    ) {
        // The defaults are chosen while the arguments are evaluated, before the full constructor's
        // checks, so a null markerMode passes when bit 0x20 is set.
        this(
            id,
            xFraction,
            yFraction,
            isEgg,
            (mask & 0x10) != 0 ? false : spansFullPageHeight,
            (mask & 0x20) != 0 ? "existing_dot" : markerMode,
            (mask & 0x40) != 0 ? null : markerAssetUrl,
            (mask & 0x80) != 0 ? null : sizePx,
            (mask & 0x100) != 0 ? null : bubbleColor,
            (mask & 0x200) != 0 ? null : bubbleShapeId,
            (mask & 0x400) != 0 ? false : isDecorativeBubble,
            (mask & 0x800) != 0 ? false : isGraffiti,
            (mask & 0x1000) != 0 ? null : graffitiId,
            (mask & 0x2000) != 0 ? null : graffitiLabelText,
            (mask & 0x4000) != 0 ? null : graffitiSenderUsername,
            (mask & 0x8000) != 0 ? 0.0f : rotationDegrees
        );
    }

    /**
     * Plain accessor for the egg flag; the field itself is also public.
     */
    public final boolean isEgg() {
        return isEgg;
    }

    public final boolean isGraffiti() {
        return isGraffiti;
    }

    /**
     * Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f, which matches
     * Float.hashCode below. Reference fields go through the null-tolerant Intrinsics.areEqual.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OverlayMarker)) {
            return false;
        }
        OverlayMarker marker = (OverlayMarker) other;
        if (!Intrinsics.areEqual(id, marker.id)) {
            return false;
        }
        if (Float.compare(xFraction, marker.xFraction) != 0) {
            return false;
        }
        if (Float.compare(yFraction, marker.yFraction) != 0) {
            return false;
        }
        if (isEgg != marker.isEgg) {
            return false;
        }
        if (spansFullPageHeight != marker.spansFullPageHeight) {
            return false;
        }
        if (!Intrinsics.areEqual(markerMode, marker.markerMode)) {
            return false;
        }
        if (!Intrinsics.areEqual(markerAssetUrl, marker.markerAssetUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(sizePx, marker.sizePx)) {
            return false;
        }
        if (!Intrinsics.areEqual(bubbleColor, marker.bubbleColor)) {
            return false;
        }
        if (!Intrinsics.areEqual(bubbleShapeId, marker.bubbleShapeId)) {
            return false;
        }
        if (isDecorativeBubble != marker.isDecorativeBubble) {
            return false;
        }
        if (isGraffiti != marker.isGraffiti) {
            return false;
        }
        if (!Intrinsics.areEqual(graffitiId, marker.graffitiId)) {
            return false;
        }
        if (!Intrinsics.areEqual(graffitiLabelText, marker.graffitiLabelText)) {
            return false;
        }
        if (!Intrinsics.areEqual(graffitiSenderUsername, marker.graffitiSenderUsername)) {
            return false;
        }
        if (Float.compare(rotationDegrees, marker.rotationDegrees) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Multiplies by 31 and adds each field in the order equals checks them. A null optional field
     * adds 0 and each boolean adds 1 or 0, so equal markers always hash equally.
     */
    public final int hashCode() {
        int result = id.hashCode();
        result = Float.hashCode(xFraction) + result * 31;
        result = Float.hashCode(yFraction) + result * 31;
        int booleanBit = isEgg ? 1 : 0;
        result = (result * 31) + (booleanBit != 0 ? 1 : booleanBit);
        booleanBit = spansFullPageHeight ? 1 : 0;
        result = (result * 31) + (booleanBit != 0 ? 1 : booleanBit);
        result = (result * 31) + markerMode.hashCode();
        result = (result * 31) + (markerAssetUrl == null ? 0 : markerAssetUrl.hashCode());
        result = (result * 31) + (sizePx == null ? 0 : sizePx.hashCode());
        result = (result * 31) + (bubbleColor == null ? 0 : bubbleColor.hashCode());
        result = (result * 31) + (bubbleShapeId == null ? 0 : bubbleShapeId.hashCode());
        booleanBit = isDecorativeBubble ? 1 : 0;
        result = (result * 31) + (booleanBit != 0 ? 1 : booleanBit);
        booleanBit = isGraffiti ? 1 : 0;
        result = (result * 31) + (booleanBit != 0 ? 1 : booleanBit);
        result = (result * 31) + (graffitiId == null ? 0 : graffitiId.hashCode());
        result = (result * 31) + (graffitiLabelText == null ? 0 : graffitiLabelText.hashCode());
        result = (result * 31) + (graffitiSenderUsername != null ? graffitiSenderUsername.hashCode() : 0);
        result = (result * 31) + Float.hashCode(rotationDegrees);
        return result;
    }

    /**
     * Prints every field by name in declaration order and shows null optional fields as null.
     */
    public final String toString() {
        return "OverlayMarker(id=" + id + ", xFraction=" + xFraction + ", yFraction=" + yFraction
            + ", isEgg=" + isEgg + ", spansFullPageHeight=" + spansFullPageHeight + ", markerMode=" + markerMode
            + ", markerAssetUrl=" + markerAssetUrl + ", sizePx=" + sizePx + ", bubbleColor=" + bubbleColor
            + ", bubbleShapeId=" + bubbleShapeId + ", isDecorativeBubble=" + isDecorativeBubble
            + ", isGraffiti=" + isGraffiti + ", graffitiId=" + graffitiId + ", graffitiLabelText=" + graffitiLabelText
            + ", graffitiSenderUsername=" + graffitiSenderUsername + ", rotationDegrees=" + rotationDegrees + ")";
    }
}
