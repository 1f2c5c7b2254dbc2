/*
 * Immutable value holding one graffiti label: its id, sender, text, two float position values,
 * creation time and two flags. Equality, hashing and the text form all use every field, so two
 * markers match only when all eight values match.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class GraffitiMarker {
    public final String graffitiId;
    public final String senderUsername;
    public final String labelText;
    public final float xFraction;
    public final float yFraction;
    public final long createdTs;
    public final boolean isSender;
    public final boolean isRead;

    /**
     * The three strings are checked for null and throw before any field is set; the floats,
     * timestamp and flags accept any value.
     */
    public GraffitiMarker(
            String graffitiId,
            String senderUsername,
            String labelText,
            float xFraction,
            float yFraction,
            long createdTs,
            boolean isSender,
            boolean isRead
    ) {
        Intrinsics.checkNotNullParameter(graffitiId, "graffitiId");
        Intrinsics.checkNotNullParameter(senderUsername, "senderUsername");
        Intrinsics.checkNotNullParameter(labelText, "labelText");
        this.graffitiId = graffitiId;
        this.senderUsername = senderUsername;
        this.labelText = labelText;
        this.xFraction = xFraction;
        this.yFraction = yFraction;
        this.createdTs = createdTs;
        this.isSender = isSender;
        this.isRead = isRead;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GraffitiMarker)) return false;
        GraffitiMarker otherMarker = (GraffitiMarker) other;
        // Float.compare treats two NaN values as equal and 0.0f and -0.0f as different, unlike ==,
        // which keeps equals consistent with Float.hashCode.
        return Intrinsics.areEqual(this.graffitiId, otherMarker.graffitiId)
                && Intrinsics.areEqual(this.senderUsername, otherMarker.senderUsername)
                && Intrinsics.areEqual(this.labelText, otherMarker.labelText)
                && Float.compare(this.xFraction, otherMarker.xFraction) == 0
                && Float.compare(this.yFraction, otherMarker.yFraction) == 0
                && this.createdTs == otherMarker.createdTs
                && this.isSender == otherMarker.isSender
                && this.isRead == otherMarker.isRead;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with a multiply-by-31 step, with booleans counting as 1 or 0, so
        // equal markers always hash alike. The int arithmetic may overflow and wraps around
        // without error.
        int result = this.graffitiId.hashCode();
        result = result * 31 + this.senderUsername.hashCode();
        result = result * 31 + this.labelText.hashCode();
        result = result * 31 + Float.hashCode(this.xFraction);
        result = result * 31 + Float.hashCode(this.yFraction);
        result = result * 31 + Long.hashCode(this.createdTs);
        result = result * 31 + (this.isSender ? 1 : 0);
        result = result * 31 + (this.isRead ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, for example GraffitiMarker(graffitiId=g1,
        // senderUsername=..., isRead=false).
        return "GraffitiMarker(graffitiId=" + this.graffitiId
                + ", senderUsername=" + this.senderUsername
                + ", labelText=" + this.labelText
                + ", xFraction=" + this.xFraction
                + ", yFraction=" + this.yFraction
                + ", createdTs=" + this.createdTs
                + ", isSender=" + this.isSender
                + ", isRead=" + this.isRead + ")";
    }
}
