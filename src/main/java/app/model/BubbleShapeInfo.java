/*
 * Immutable value holder that pairs a date string and a shape identity with three float
 * multipliers, for looterman motion speed, motion distance and escape speed. Equality, hashing and
 * the text form all cover the same six fields in declaration order, so two instances built from
 * the same arguments compare equal and hash alike.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class BubbleShapeInfo {
    public final String localDate;
    public final String shapeId;
    public final String shapeLabel;

    /**
     * The scale factors are stored exactly as given, with no range enforced, so zero or negative
     * values pass through unchanged.
     */
    public final float lootermanMotionSpeedScale;
    public final float lootermanMotionDistanceScale;
    public final float lootermanEscapeSpeedScale;

    public BubbleShapeInfo(
        final String localDate,
        final String shapeId,
        final String shapeLabel,
        final float lootermanMotionSpeedScale,
        final float lootermanMotionDistanceScale,
        final float lootermanEscapeSpeedScale
    ) {
        super();
        this.localDate = localDate;
        this.shapeId = shapeId;
        this.shapeLabel = shapeLabel;
        this.lootermanMotionSpeedScale = lootermanMotionSpeedScale;
        this.lootermanMotionDistanceScale = lootermanMotionDistanceScale;
        this.lootermanEscapeSpeedScale = lootermanEscapeSpeedScale;
    }

    @Override
    public boolean equals(Object that) {
        BubbleShapeInfo other;

        // The same reference short-circuits to true. Any object that is not a BubbleShapeInfo,
        // including null, is unequal.
        if (this != that) {
            if (that instanceof BubbleShapeInfo) {
                other = (BubbleShapeInfo) that;
            } else {
                return false;
            }

            // Intrinsics.areEqual treats two nulls as equal, so a null shapeLabel matches only
            // another null.
            if (!Intrinsics.areEqual(this.localDate, other.localDate)) return false;
            if (!Intrinsics.areEqual(this.shapeId, other.shapeId)) return false;
            if (!Intrinsics.areEqual(this.shapeLabel, other.shapeLabel)) return false;

            // Float.compare, unlike ==, counts NaN as equal to NaN and 0.0f as unequal to -0.0f,
            // which keeps equals consistent with Float.hashCode.
            if (Float.compare(
                this.lootermanMotionSpeedScale,
                other.lootermanMotionSpeedScale
            ) != 0
            ) return false;

            if (Float.compare(
                this.lootermanMotionDistanceScale,
                other.lootermanMotionDistanceScale
            ) != 0
            ) return false;

            if (Float.compare(
                this.lootermanEscapeSpeedScale,
                other.lootermanEscapeSpeedScale
            ) != 0
            ) return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // localDate and shapeId are dereferenced directly, so both must be non-null or this throws
        // NullPointerException. Only shapeLabel is null-checked, and a null label contributes 0.
        int hash = this.localDate.hashCode();
        // Each step multiplies the running hash by 31 and adds the next field's hash. Example: a
        // localDate hash of 2 and a shapeId hash of 5 give 67.
        hash = 31 * hash + this.shapeId.hashCode();
        hash = 31 * hash + (this.shapeLabel == null ? 0 : this.shapeLabel.hashCode());
        hash = 31 * hash
            + Float.hashCode(this.lootermanMotionSpeedScale);
        hash = 31 * hash
            + Float.hashCode(this.lootermanMotionDistanceScale);
        hash = 31 * hash
            + Float.hashCode(this.lootermanEscapeSpeedScale);
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BubbleShapeInfo(");
        sb.append("localDate=").append(this.localDate).append(", ");
        sb.append("shapeId=").append(this.shapeId).append(", ");
        sb.append("shapeLabel=").append(this.shapeLabel).append(", ");
        sb.append("lootermanMotionSpeedScale=").append(this.lootermanMotionSpeedScale).append(", ");
        sb.append("lootermanMotionDistanceScale=").append(this.lootermanMotionDistanceScale).append(", ");
        sb.append("lootermanEscapeSpeedScale=").append(this.lootermanEscapeSpeedScale);
        sb.append(")");
        return sb.toString();
    }
}
