/*
 * Holds thirty values as public final fields, all set once by the constructor and never
 * reassigned. The constructor rejects null for ten of its fourteen reference arguments and leaves
 * identityKeyStatus, lastFailedRequestReason, serverClockDeltaMs and lastServerClockSampleEndpoint
 * free to be null. serverBase is not an argument: the constructor fixes it to one constant.
 * equals, hashCode and toString each walk all thirty fields in declaration order, so two snapshots
 * match only when every value matches.
 */
package app.model;


import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * Final, with only final fields and no setters, so no field is reassigned after construction; only
 * the contents of the referenced pairedDevices list can change.
 */
public final class DeveloperSnapshot {
    /**
     * Not taken from the caller: every instance holds the same constant. It therefore never makes
     * two snapshots unequal, and it adds the same term to every hashCode.
     */
    public final String serverBase;
    public final String deviceFingerprint;
    public final String appSignatureHash;
    public final String identityPublicKey;
    public final String installId;
    public final String username;
    public final String deviceProfileHash;
    /**
     * Each ready flag is stored exactly as passed. Nothing here derives it from the matching
     * value, so, for example, usernameReady can be true while username is empty.
     */
    public final boolean deviceReady;
    public final boolean signatureReady;
    public final boolean identityKeyReady;
    public final boolean installIdReady;
    public final boolean usernameReady;
    public final boolean deviceProfileReady;
    public final boolean enrollmentReady;
    /**
     * May be null because the constructor does not check it. equals compares it null-safely, and
     * hashCode counts a null as 0.
     */
    public final String identityKeyStatus;
    public final String lastEnrollmentFailureReason;
    public final long lastEnrollmentAttemptAtMs;
    public final long lastSuccessfulEnrollmentAtMs;
    public final long lastSuccessfulInboxFetchAtMs;
    public final String lastFailedRequestEndpoint;
    /**
     * Any int is accepted, with no range check, including 0 and negative values.
     */
    public final int lastFailedRequestStatus;
    /**
     * May be null, like identityKeyStatus, and handled the same null-safe way in equals and
     * hashCode.
     */
    public final String lastFailedRequestReason;
    public final long lastFailedRequestAtMs;
    /**
     * Boxed Long, unlike the other long fields, so it can be null. A null is a distinct state that
     * equals only another null.
     */
    public final Long serverClockDeltaMs;
    public final long lastServerClockSampleAtMs;
    /**
     * May be null; unchecked by the constructor and null-safe in equals and hashCode.
     */
    public final String lastServerClockSampleEndpoint;
    /**
     * Raw List stored as the reference passed in. Later changes to that list show up in this
     * snapshot's equals, hashCode and toString.
     */
    public final List pairedDevices;
    public final String pairingCode;
    public final long pairingExpiresTs;
    public final long pairingTtlSeconds;

    /**
     * Each argument lands in the field of the same name; serverBase is the only field without an
     * argument. The null checks run before any field is assigned, so a null in a checked argument
     * throws and no snapshot is returned.
     */
    public DeveloperSnapshot(String deviceFingerprint, String appSignatureHash, String identityPublicKey, String installId, String username, String deviceProfileHash, boolean deviceReady, boolean signatureReady, boolean identityKeyReady, boolean installIdReady, boolean usernameReady, boolean deviceProfileReady, boolean enrollmentReady, String identityKeyStatus, String lastEnrollmentFailureReason, long lastEnrollmentAttemptAtMs, long lastSuccessfulEnrollmentAtMs, long lastSuccessfulInboxFetchAtMs, String lastFailedRequestEndpoint, int lastFailedRequestStatus, String lastFailedRequestReason, long lastFailedRequestAtMs, Long serverClockDeltaMs, long lastServerClockSampleAtMs, String lastServerClockSampleEndpoint, List pairedDevices, String pairingCode, long pairingExpiresTs, long pairingTtlSeconds) {
        // Each check throws with the argument's name when that argument is null. The four nullable
        // reference arguments are deliberately absent from this list.
        Intrinsics.checkNotNullParameter(deviceFingerprint, "deviceFingerprint");
        Intrinsics.checkNotNullParameter(appSignatureHash, "appSignatureHash");
        Intrinsics.checkNotNullParameter(identityPublicKey, "identityPublicKey");
        Intrinsics.checkNotNullParameter(installId, "installId");
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(deviceProfileHash, "deviceProfileHash");
        Intrinsics.checkNotNullParameter(lastEnrollmentFailureReason, "lastEnrollmentFailureReason");
        Intrinsics.checkNotNullParameter(lastFailedRequestEndpoint, "lastFailedRequestEndpoint");
        Intrinsics.checkNotNullParameter(pairedDevices, "pairedDevices");
        Intrinsics.checkNotNullParameter(pairingCode, "pairingCode");
        this.serverBase = "https://www.server.example/backend";
        this.deviceFingerprint = deviceFingerprint;
        this.appSignatureHash = appSignatureHash;
        this.identityPublicKey = identityPublicKey;
        this.installId = installId;
        this.username = username;
        this.deviceProfileHash = deviceProfileHash;
        this.deviceReady = deviceReady;
        this.signatureReady = signatureReady;
        this.identityKeyReady = identityKeyReady;
        this.installIdReady = installIdReady;
        this.usernameReady = usernameReady;
        this.deviceProfileReady = deviceProfileReady;
        this.enrollmentReady = enrollmentReady;
        this.identityKeyStatus = identityKeyStatus;
        this.lastEnrollmentFailureReason = lastEnrollmentFailureReason;
        this.lastEnrollmentAttemptAtMs = lastEnrollmentAttemptAtMs;
        this.lastSuccessfulEnrollmentAtMs = lastSuccessfulEnrollmentAtMs;
        this.lastSuccessfulInboxFetchAtMs = lastSuccessfulInboxFetchAtMs;
        this.lastFailedRequestEndpoint = lastFailedRequestEndpoint;
        this.lastFailedRequestStatus = lastFailedRequestStatus;
        this.lastFailedRequestReason = lastFailedRequestReason;
        this.lastFailedRequestAtMs = lastFailedRequestAtMs;
        this.serverClockDeltaMs = serverClockDeltaMs;
        this.lastServerClockSampleAtMs = lastServerClockSampleAtMs;
        this.lastServerClockSampleEndpoint = lastServerClockSampleEndpoint;
        this.pairedDevices = pairedDevices;
        this.pairingCode = pairingCode;
        this.pairingExpiresTs = pairingExpiresTs;
        this.pairingTtlSeconds = pairingTtlSeconds;
    }

    /**
     * Getters return the stored field unchanged. serverBase, pairedDevices, pairingCode,
     * pairingExpiresTs and pairingTtlSeconds have no getter and are read through their public
     * fields.
     */
    public final String getAppSignatureHash() {
        return this.appSignatureHash;
    }

    public final String getDeviceFingerprint() {
        return this.deviceFingerprint;
    }

    public final String getDeviceProfileHash() {
        return this.deviceProfileHash;
    }

    public final boolean isDeviceProfileReady() {
        return this.deviceProfileReady;
    }

    public final boolean isDeviceReady() {
        return this.deviceReady;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here. Because the class is
        // final, no subclass can make the comparison asymmetric.
        if (!(other instanceof DeveloperSnapshot)) {
            return false;
        }
        DeveloperSnapshot snapshot = (DeveloperSnapshot) other;
        // Intrinsics.areEqual treats two nulls as equal and null against non-null as unequal,
        // otherwise calling equals. The nullable fields therefore compare without a
        // NullPointerException.
        if (!Intrinsics.areEqual(this.serverBase, snapshot.serverBase)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.deviceFingerprint, snapshot.deviceFingerprint)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.appSignatureHash, snapshot.appSignatureHash)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.identityPublicKey, snapshot.identityPublicKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.installId, snapshot.installId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.username, snapshot.username)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.deviceProfileHash, snapshot.deviceProfileHash)) {
            return false;
        }
        if (this.deviceReady != snapshot.deviceReady) {
            return false;
        }
        if (this.signatureReady != snapshot.signatureReady) {
            return false;
        }
        if (this.identityKeyReady != snapshot.identityKeyReady) {
            return false;
        }
        if (this.installIdReady != snapshot.installIdReady) {
            return false;
        }
        if (this.usernameReady != snapshot.usernameReady) {
            return false;
        }
        if (this.deviceProfileReady != snapshot.deviceProfileReady) {
            return false;
        }
        if (this.enrollmentReady != snapshot.enrollmentReady) {
            return false;
        }
        if (!Intrinsics.areEqual(this.identityKeyStatus, snapshot.identityKeyStatus)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lastEnrollmentFailureReason, snapshot.lastEnrollmentFailureReason)) {
            return false;
        }
        if (this.lastEnrollmentAttemptAtMs != snapshot.lastEnrollmentAttemptAtMs) {
            return false;
        }
        if (this.lastSuccessfulEnrollmentAtMs != snapshot.lastSuccessfulEnrollmentAtMs) {
            return false;
        }
        if (this.lastSuccessfulInboxFetchAtMs != snapshot.lastSuccessfulInboxFetchAtMs) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lastFailedRequestEndpoint, snapshot.lastFailedRequestEndpoint)) {
            return false;
        }
        if (this.lastFailedRequestStatus != snapshot.lastFailedRequestStatus) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lastFailedRequestReason, snapshot.lastFailedRequestReason)) {
            return false;
        }
        if (this.lastFailedRequestAtMs != snapshot.lastFailedRequestAtMs) {
            return false;
        }
        // Compares the boxed values by value, not identity, so two distinct Long objects both
        // holding 250 are equal.
        if (!Intrinsics.areEqual(this.serverClockDeltaMs, snapshot.serverClockDeltaMs)) {
            return false;
        }
        if (this.lastServerClockSampleAtMs != snapshot.lastServerClockSampleAtMs) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lastServerClockSampleEndpoint, snapshot.lastServerClockSampleEndpoint)) {
            return false;
        }
        // Uses List.equals: same size and pairwise equal elements in the same order. For example,
        // [a, b] and [b, a] are unequal.
        if (!Intrinsics.areEqual(this.pairedDevices, snapshot.pairedDevices)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pairingCode, snapshot.pairingCode)) {
            return false;
        }
        if (this.pairingExpiresTs != snapshot.pairingExpiresTs) {
            return false;
        }
        // The last field's comparison is the result, since every earlier field already matched.
        return this.pairingTtlSeconds == snapshot.pairingTtlSeconds;
    }

    /**
     * Returns the flag as passed to the constructor. It is not computed from the other ready
     * flags, so it can be true while deviceReady is false.
     */
    public final boolean isEnrollmentReady() {
        return this.enrollmentReady;
    }

    public final boolean isIdentityKeyReady() {
        return this.identityKeyReady;
    }

    /**
     * May return null, since this field is not null-checked.
     */
    public final String getIdentityKeyStatus() {
        return this.identityKeyStatus;
    }

    /**
     * Hashes exactly the fields equals compares, so equal snapshots always get the same hash,
     * which HashMap and HashSet keys rely on. Integer.hashCode returns the status itself, so 404
     * adds 404 before the next multiply by 31. The int arithmetic overflows and wraps without
     * error.
     */
    @Override
    public final int hashCode() {
        // Each boolean adds 1 or 0. Each long is folded by Long.hashCode as (int)(v ^ (v >>> 32)).
        // For example, 4294967297 (0x1_0000_0001) folds to 1 ^ 1 = 0, the same as a zero
        // timestamp. identityKeyStatus and lastFailedRequestReason are unchecked, so a null one
        // adds 0.
        int result = ((((((((((((((((((((((((((((((((((((((((((((this.serverBase.hashCode() * 31) + this.deviceFingerprint.hashCode()) * 31) + this.appSignatureHash.hashCode()) * 31) + this.identityPublicKey.hashCode()) * 31) + this.installId.hashCode()) * 31) + this.username.hashCode()) * 31) + this.deviceProfileHash.hashCode()) * 31) + (this.deviceReady ? 1 : 0)) * 31) + (this.signatureReady ? 1 : 0)) * 31) + (this.identityKeyReady ? 1 : 0)) * 31) + (this.installIdReady ? 1 : 0)) * 31) + (this.usernameReady ? 1 : 0)) * 31) + (this.deviceProfileReady ? 1 : 0)) * 31) + (this.enrollmentReady ? 1 : 0)) * 31) + (this.identityKeyStatus == null ? 0 : this.identityKeyStatus.hashCode())) * 31) + this.lastEnrollmentFailureReason.hashCode()) * 31) + Long.hashCode(this.lastEnrollmentAttemptAtMs)) * 31) + Long.hashCode(this.lastSuccessfulEnrollmentAtMs)) * 31) + Long.hashCode(this.lastSuccessfulInboxFetchAtMs)) * 31) + this.lastFailedRequestEndpoint.hashCode()) * 31) + Integer.hashCode(this.lastFailedRequestStatus)) * 31) + (this.lastFailedRequestReason == null ? 0 : this.lastFailedRequestReason.hashCode())) * 31) + Long.hashCode(this.lastFailedRequestAtMs)) * 31;
        // A null delta adds 0. A non-null one hashes as Long.hashCode of its value, so a delta of
        // 250 adds 250.
        Long clockDelta = this.serverClockDeltaMs;
        // The remaining fields continue the same chain. A null lastServerClockSampleEndpoint adds
        // 0. pairedDevices contributes its List hashCode, so element order matters.
        return ((((((((((((result + (clockDelta == null ? 0 : clockDelta.hashCode())) * 31) + Long.hashCode(this.lastServerClockSampleAtMs)) * 31) + (this.lastServerClockSampleEndpoint == null ? 0 : this.lastServerClockSampleEndpoint.hashCode())) * 31) + this.pairedDevices.hashCode()) * 31) + this.pairingCode.hashCode()) * 31) + Long.hashCode(this.pairingExpiresTs)) * 31) + Long.hashCode(this.pairingTtlSeconds);
    }

    public final String getIdentityPublicKey() {
        return this.identityPublicKey;
    }

    /**
     * Never null, because the constructor rejects a null installId; it may still be empty.
     */
    public final String getInstallId() {
        return this.installId;
    }

    public final boolean isInstallIdReady() {
        return this.installIdReady;
    }

    public final long getLastEnrollmentAttemptAtMs() {
        return this.lastEnrollmentAttemptAtMs;
    }

    public final String getLastEnrollmentFailureReason() {
        return this.lastEnrollmentFailureReason;
    }

    public final long getLastFailedRequestAtMs() {
        return this.lastFailedRequestAtMs;
    }

    public final String getLastFailedRequestEndpoint() {
        return this.lastFailedRequestEndpoint;
    }

    /**
     * May return null; callers that format or compare it need to handle that.
     */
    public final String getLastFailedRequestReason() {
        return this.lastFailedRequestReason;
    }

    /**
     * Returns whatever int was passed in, since nothing restricts its range.
     */
    public final int getLastFailedRequestStatus() {
        return this.lastFailedRequestStatus;
    }

    public final long getLastServerClockSampleAtMs() {
        return this.lastServerClockSampleAtMs;
    }

    /**
     * May return null, like the other three unchecked reference fields.
     */
    public final String getLastServerClockSampleEndpoint() {
        return this.lastServerClockSampleEndpoint;
    }

    public final long getLastSuccessfulEnrollmentAtMs() {
        return this.lastSuccessfulEnrollmentAtMs;
    }

    /**
     * Writes every field, including serverBase and identityPublicKey, in declaration order. Null
     * fields appear as the text null, and pairedDevices uses List.toString, which prints [] when
     * the list is empty.
     */
    @Override
    public final String toString() {
        return "DeveloperSnapshot(serverBase=" + this.serverBase + ", deviceFingerprint=" + this.deviceFingerprint + ", appSignatureHash=" + this.appSignatureHash + ", identityPublicKey=" + this.identityPublicKey + ", installId=" + this.installId + ", username=" + this.username + ", deviceProfileHash=" + this.deviceProfileHash + ", deviceReady=" + this.deviceReady + ", signatureReady=" + this.signatureReady + ", identityKeyReady=" + this.identityKeyReady + ", installIdReady=" + this.installIdReady + ", usernameReady=" + this.usernameReady + ", deviceProfileReady=" + this.deviceProfileReady + ", enrollmentReady=" + this.enrollmentReady + ", identityKeyStatus=" + this.identityKeyStatus + ", lastEnrollmentFailureReason=" + this.lastEnrollmentFailureReason + ", lastEnrollmentAttemptAtMs=" + this.lastEnrollmentAttemptAtMs + ", lastSuccessfulEnrollmentAtMs=" + this.lastSuccessfulEnrollmentAtMs + ", lastSuccessfulInboxFetchAtMs=" + this.lastSuccessfulInboxFetchAtMs + ", lastFailedRequestEndpoint=" + this.lastFailedRequestEndpoint + ", lastFailedRequestStatus=" + this.lastFailedRequestStatus + ", lastFailedRequestReason=" + this.lastFailedRequestReason + ", lastFailedRequestAtMs=" + this.lastFailedRequestAtMs + ", serverClockDeltaMs=" + this.serverClockDeltaMs + ", lastServerClockSampleAtMs=" + this.lastServerClockSampleAtMs + ", lastServerClockSampleEndpoint=" + this.lastServerClockSampleEndpoint + ", pairedDevices=" + this.pairedDevices + ", pairingCode=" + this.pairingCode + ", pairingExpiresTs=" + this.pairingExpiresTs + ", pairingTtlSeconds=" + this.pairingTtlSeconds + ")";
    }

    public final long getLastSuccessfulInboxFetchAtMs() {
        return this.lastSuccessfulInboxFetchAtMs;
    }

    /**
     * Returns the boxed value. Null is possible, so unboxing it directly into a long would throw.
     */
    public final Long getServerClockDeltaMs() {
        return this.serverClockDeltaMs;
    }

    public final boolean isSignatureReady() {
        return this.signatureReady;
    }

    /**
     * Never null, because the constructor checks it, but it can be empty.
     */
    public final String getUsername() {
        return this.username;
    }

    /**
     * Returns the stored flag. It is independent of getUsername, so the two can disagree.
     */
    public final boolean isUsernameReady() {
        return this.usernameReady;
    }
}
