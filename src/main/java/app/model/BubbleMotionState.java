/*
 * Holds one bubble's fixed placement and tuning values together with the mutable offsets and
 * timing of its current motion segment. The anchor, size, shape, scales and random source are
 * final and set once, while the offset and segment fields are public and non-final, so other code
 * can write them directly. A segment runs from the start offset toward the target offset over
 * segmentDurationMs, beginning at segmentStartMs, and the current offset holds the latest
 * position. Equality and hashing cover every field, including the mutable ones, so the hash of a
 * state changes whenever any offset or time changes.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;

/* Mutable motion state of a single bubble. */
public final class BubbleMotionState {
    public final int anchorContentX;
    public final int anchorContentY;
    public final int sizePx;
    public final String shapeId;
    public final float speedScale;
    public final float distanceScale;
    /**
     * Random source kept per bubble; equals compares it with Intrinsics.areEqual, so two states
     * match only if their Random objects are equal by Random's own equals.
     */
    public final Random rng;
    /**
     * Latest offset; the start and target pairs below are the two ends of the current segment.
     */
    public float currentOffsetX;
    public float currentOffsetY;
    public float startOffsetX;
    public float startOffsetY;
    public float targetOffsetX;
    public float targetOffsetY;
    public long segmentStartMs;
    public long segmentDurationMs;

    /**
     * Every offset and both segment times start at zero, so a new bubble has no offset and an
     * empty segment.
     */
    public BubbleMotionState(int anchorContentX, int anchorContentY, int sizePx, String shapeId, float speedScale, float distanceScale, Random rng) {
        this.anchorContentX = anchorContentX;
        this.anchorContentY = anchorContentY;
        this.sizePx = sizePx;
        this.shapeId = shapeId;
        this.speedScale = speedScale;
        this.distanceScale = distanceScale;
        this.rng = rng;
        this.currentOffsetX = 0.0f;
        this.currentOffsetY = 0.0f;
        this.startOffsetX = 0.0f;
        this.startOffsetY = 0.0f;
        this.targetOffsetX = 0.0f;
        this.targetOffsetY = 0.0f;
        this.segmentStartMs = 0L;
        this.segmentDurationMs = 0L;
    }

    /**
     * Compares all fifteen fields in declaration order and stops at the first difference; floats
     * go through Float.compare, so NaN equals NaN and 0.0f differs from -0.0f, unlike with ==.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BubbleMotionState)) {
            return false;
        }
        BubbleMotionState otherState = (BubbleMotionState) other;
        if (this.anchorContentX != otherState.anchorContentX) {
            return false;
        }
        if (this.anchorContentY != otherState.anchorContentY) {
            return false;
        }
        if (this.sizePx != otherState.sizePx) {
            return false;
        }
        // Intrinsics.areEqual handles null, so two null shape ids count as equal.
        if (!Intrinsics.areEqual(this.shapeId, otherState.shapeId)) {
            return false;
        }
        if (Float.compare(this.speedScale, otherState.speedScale) != 0) {
            return false;
        }
        if (Float.compare(this.distanceScale, otherState.distanceScale) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rng, otherState.rng)) {
            return false;
        }
        if (Float.compare(this.currentOffsetX, otherState.currentOffsetX) != 0) {
            return false;
        }
        if (Float.compare(this.currentOffsetY, otherState.currentOffsetY) != 0) {
            return false;
        }
        if (Float.compare(this.startOffsetX, otherState.startOffsetX) != 0) {
            return false;
        }
        if (Float.compare(this.startOffsetY, otherState.startOffsetY) != 0) {
            return false;
        }
        if (Float.compare(this.targetOffsetX, otherState.targetOffsetX) != 0) {
            return false;
        }
        if (Float.compare(this.targetOffsetY, otherState.targetOffsetY) != 0) {
            return false;
        }
        if (this.segmentStartMs != otherState.segmentStartMs) {
            return false;
        }
        return this.segmentDurationMs == otherState.segmentDurationMs;
    }

    /**
     * Folds the same fields as equals, in the same order, as hash * 31 + next, and wraps on int
     * overflow; because the offsets are included, a state used as a hash key must not be moved
     * while stored.
     */
    @Override
    public final int hashCode() {
        // Example: anchorContentX 1 and anchorContentY 2 give (1 * 31 + 2) * 31 = 1023 before
        // sizePx is added.
        int baseHash = ((((((((((((((((((((((((((Integer.hashCode(this.anchorContentX) * 31) + this.anchorContentY) * 31) + this.sizePx) * 31) + this.shapeId.hashCode()) * 31) + Float.hashCode(this.speedScale)) * 31) + Float.hashCode(this.distanceScale)) * 31) + this.rng.hashCode()) * 31) + Float.hashCode(this.currentOffsetX)) * 31) + Float.hashCode(this.currentOffsetY)) * 31) + Float.hashCode(this.startOffsetX)) * 31) + Float.hashCode(this.startOffsetY)) * 31) + Float.hashCode(this.targetOffsetX)) * 31) + Float.hashCode(this.targetOffsetY)) * 31) + Long.hashCode(this.segmentStartMs)) * 31;
        // The trailing * 31 in baseHash leaves room for segmentDurationMs as the last term;
        // Long.hashCode combines a long's high and low halves with XOR.
        return Long.hashCode(this.segmentDurationMs) + baseHash;
    }

    /**
     * Lists every field in declaration order as name=value, with floats in Java's default text
     * form.
     */
    public final String toString() {
        return "BubbleMotionState(anchorContentX=" + this.anchorContentX + ", anchorContentY=" + this.anchorContentY + ", sizePx=" + this.sizePx + ", shapeId=" + this.shapeId + ", speedScale=" + this.speedScale + ", distanceScale=" + this.distanceScale + ", rng=" + this.rng + ", currentOffsetX=" + this.currentOffsetX + ", currentOffsetY=" + this.currentOffsetY + ", startOffsetX=" + this.startOffsetX + ", startOffsetY=" + this.startOffsetY + ", targetOffsetX=" + this.targetOffsetX + ", targetOffsetY=" + this.targetOffsetY + ", segmentStartMs=" + this.segmentStartMs + ", segmentDurationMs=" + this.segmentDurationMs + ")";
    }
}
