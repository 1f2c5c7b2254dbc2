/*
 * Immutable record of one movement from a start point to a target point over a time window,
 * carrying its own random generator. equals, hashCode and toString follow the data-class pattern
 * over all seven fields, so two states match only if their coordinates, times and generators all
 * compare equal.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;

public final class BubbleEscapeState {
    public final float startX;
    public final float startY;
    public final float targetX;
    public final float targetY;
    /**
     * startMs and durationMs are kept as raw longs; nothing here checks that durationMs is
     * positive.
     */
    public final long startMs;
    public final long durationMs;
    /**
     * Counts for equality: two states with the same coordinates and times are still unequal unless
     * their rng objects are equal by the generator's own equals.
     */
    public final Random rng;

    public BubbleEscapeState(float startX, float startY, float targetX, float targetY, long startMs, long durationMs, Random rng) {
        this.startX = startX;
        this.startY = startY;
        this.targetX = targetX;
        this.targetY = targetY;
        this.startMs = startMs;
        this.durationMs = durationMs;
        this.rng = rng;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BubbleEscapeState)) {
            return false;
        }
        BubbleEscapeState other = (BubbleEscapeState) o;
        // Float.compare is used rather than ==, so NaN equals NaN and 0.0f differs from -0.0f,
        // matching Float.hashCode below.
        if (Float.compare(startX, other.startX) != 0) {
            return false;
        }
        if (Float.compare(startY, other.startY) != 0) {
            return false;
        }
        if (Float.compare(targetX, other.targetX) != 0) {
            return false;
        }
        if (Float.compare(targetY, other.targetY) != 0) {
            return false;
        }
        if (startMs != other.startMs) {
            return false;
        }
        if (durationMs != other.durationMs) {
            return false;
        }
        if (!Intrinsics.areEqual(rng, other.rng)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Same 31-multiplier chain as the other value classes; the rng hash is added last with no
        // trailing multiply.
        int result = Float.hashCode(startX) * 31;
        result = (result + Float.hashCode(startY)) * 31;
        result = (result + Float.hashCode(targetX)) * 31;
        result = (result + Float.hashCode(targetY)) * 31;
        result = (result + Long.hashCode(startMs)) * 31;
        result = (result + Long.hashCode(durationMs)) * 31;
        return rng.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "BubbleEscapeState(startX=" + startX + ", startY=" + startY + ", targetX=" + targetX + ", targetY="
                + targetY + ", startMs=" + startMs + ", durationMs=" + durationMs + ", rng=" + rng + ")";
    }
}
