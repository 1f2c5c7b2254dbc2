/*
 * Holds an enrollment id and its challenge bytes as a value type. The constructor rejects a null
 * id but accepts any challengeBytes. equals requires both fields to match under
 * Intrinsics.areEqual, while hashCode and toString work from the array contents through Arrays.
 */
package app.model;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class EnrollmentChallenge {
    public final byte[] challengeBytes;
    public final String enrollmentId;

    public EnrollmentChallenge(String id, byte[] challengeBytes) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.enrollmentId = id;
        this.challengeBytes = challengeBytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EnrollmentChallenge)) {
            return false;
        }
        EnrollmentChallenge other = (EnrollmentChallenge) obj;
        String otherId = other.enrollmentId;
        String ownId = this.enrollmentId;
        if (!Intrinsics.areEqual(ownId, otherId)) {
            return false;
        }
        return Intrinsics.areEqual(this.challengeBytes, other.challengeBytes);
    }

    @Override
    public final int hashCode() {
        // enrollmentId cannot be null after the constructor check, but challengeBytes can;
        // Arrays.hashCode returns 0 for a null array, so the hash is then just 31 times the id
        // hash.
        int idHash = this.enrollmentId.hashCode() * 31;
        return Arrays.hashCode(this.challengeBytes) + idHash;
    }

    @Override
    public final String toString() {
        String bytesText = Arrays.toString(this.challengeBytes);
        return "EnrollmentChallenge(id=" + this.enrollmentId + ", challengeBytes=" + bytesText + ")";
    }
}
