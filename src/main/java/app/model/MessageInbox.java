/*
 * Holds one inbox snapshot: an unread count, a message list, two debug strings and five readiness
 * flags, all final once built. The constructor null-checks only the two debug strings. copy merges
 * a source instance with new arguments by bit mask, null-checks the merged reference fields and
 * builds a new instance. equals, hashCode and toString cover all nine fields in declaration order,
 * so snapshots built from equal values behave the same as map keys or set members.
 */
package app.model;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class MessageInbox {
    /**
     * Stored as given with no range check, so zero or a negative count is kept as is.
     */
    public final int unreadCount;
    /**
     * Raw List kept by reference; the constructor neither copies nor null-checks it, and only copy
     * checks it.
     */
    public final List messages;
    public final String debugStatus;
    public final String debugReason;
    public final boolean deviceReady;
    public final boolean signatureReady;
    public final boolean installIdReady;
    public final boolean deviceProfileReady;
    public final boolean enrollmentReady;

    /**
     * Both checks run before any field is set, so a null debug string throws before an instance
     * exists; every other argument is stored as passed.
     */
    public MessageInbox(int unreadCount, List messages, String debugStatus, String debugReason, boolean deviceReady, boolean signatureReady, boolean installIdReady, boolean deviceProfileReady, boolean enrollmentReady) {
        Intrinsics.checkNotNullParameter(debugStatus, "debugStatus");
        Intrinsics.checkNotNullParameter(debugReason, "debugReason");
        this.unreadCount = unreadCount;
        this.messages = messages;
        this.debugStatus = debugStatus;
        this.debugReason = debugReason;
        this.deviceReady = deviceReady;
        this.signatureReady = signatureReady;
        this.installIdReady = installIdReady;
        this.deviceProfileReady = deviceProfileReady;
        this.enrollmentReady = enrollmentReady;
    }

    /**
     * In this copy, a set mask bit keeps the field from source and a clear bit takes the argument.
     * The bits are 1 unreadCount, 2 messages, 4 debugStatus and 8 debugReason, then 16 through 256
     * for the five flags in declaration order. Mask 511 returns a value equal to source. source is
     * read only for set bits, so with mask 0 it is never touched.
     */
    public static MessageInbox copy(MessageInbox source, int unreadCount, List messages, String debugStatus, String debugReason, boolean deviceReady, boolean signatureReady, boolean installIdReady, boolean deviceProfileReady, boolean enrollmentReady, int mask) {
        // Example: mask 3 (bits 1 and 2) keeps source's unread count and message list and takes
        // every later field from the arguments.
        int _unread = (mask & 1) != 0 ? source.unreadCount : unreadCount;
        List _messages;
        if ((mask & 2) != 0) {
            _messages = source.messages;
        } else {
            _messages = messages;
        }
        String _status;
        if ((mask & 4) != 0) {
            _status = source.debugStatus;
        } else {
            _status = debugStatus;
        }
        String _reason;
        if ((mask & 8) != 0) {
            _reason = source.debugReason;
        } else {
            _reason = debugReason;
        }
        boolean _devReady = (mask & 16) != 0 ? source.deviceReady : deviceReady;
        boolean _sigReady = (mask & 32) != 0 ? source.signatureReady : signatureReady;
        boolean _installReady = (mask & 64) != 0 ? source.installIdReady : installIdReady;
        boolean _profileReady = (mask & 128) != 0 ? source.deviceProfileReady : deviceProfileReady;
        boolean _enrollReady = (mask & 256) != 0 ? source.enrollmentReady : enrollmentReady;
        // The null checks run after the merge. A null argument is therefore accepted when its bit
        // takes source's value instead.
        Intrinsics.checkNotNullParameter(_messages, "messages");
        Intrinsics.checkNotNullParameter(_status, "debugStatus");
        Intrinsics.checkNotNullParameter(_reason, "debugReason");
        return new MessageInbox(_unread, _messages, _status, _reason, _devReady, _sigReady, _installReady, _profileReady, _enrollReady);
    }

    public final String getDebugReason() {
        return this.debugReason;
    }

    public final String getDebugStatus() {
        return this.debugStatus;
    }

    public final boolean isDeviceProfileReady() {
        return this.deviceProfileReady;
    }

    public final boolean isDeviceReady() {
        return this.deviceReady;
    }

    /**
     * Compares field by field in declaration order and returns false at the first difference.
     * Intrinsics.areEqual is a null-tolerant equals, so the message lists match when List.equals
     * does, element by element in order.
     */
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MessageInbox)) return false;
        MessageInbox other = (MessageInbox) obj;
        if (this.unreadCount != other.unreadCount) return false;
        if (!Intrinsics.areEqual(this.messages, other.messages)) return false;
        if (!Intrinsics.areEqual(this.debugStatus, other.debugStatus)) return false;
        if (!Intrinsics.areEqual(this.debugReason, other.debugReason)) return false;
        if (this.deviceReady != other.deviceReady) return false;
        if (this.signatureReady != other.signatureReady) return false;
        if (this.installIdReady != other.installIdReady) return false;
        if (this.deviceProfileReady != other.deviceProfileReady) return false;
        return this.enrollmentReady == other.enrollmentReady;
    }

    public final boolean isEnrollmentReady() {
        return this.enrollmentReady;
    }

    public final boolean isInstallIdReady() {
        return this.installIdReady;
    }

    public final List getMessages() {
        return this.messages;
    }

    /**
     * Folds the fields in the same order as equals with a multiply-by-31 step, so equal snapshots
     * hash equally; each boolean adds 1 when true and 0 when false. Example: unreadCount 2 starts
     * result at 2, then the list step gives 62 plus the list's hash, with int overflow wrapping.
     */
    public final int hashCode() {
        int result = Integer.hashCode(this.unreadCount);
        result = result * 31 + this.messages.hashCode();
        result = result * 31 + this.debugStatus.hashCode();
        result = result * 31 + this.debugReason.hashCode();
        int bit = this.deviceReady ? 1 : 0;
        result = result * 31 + (bit != 0 ? 1 : bit);
        bit = this.signatureReady ? 1 : 0;
        result = result * 31 + (bit != 0 ? 1 : bit);
        bit = this.installIdReady ? 1 : 0;
        result = result * 31 + (bit != 0 ? 1 : bit);
        bit = this.deviceProfileReady ? 1 : 0;
        result = result * 31 + (bit != 0 ? 1 : bit);
        bit = this.enrollmentReady ? 1 : 0;
        result = result * 31 + (bit != 0 ? 1 : bit);
        return result;
    }

    public final boolean isSignatureReady() {
        return this.signatureReady;
    }

    public final int getUnreadCount() {
        return this.unreadCount;
    }

    /**
     * Lists every field by name in declaration order; the list prints through its own toString.
     */
    public final String toString() {
        return "MessageInbox(unreadCount=" + this.unreadCount
                + ", messages=" + this.messages
                + ", debugStatus=" + this.debugStatus
                + ", debugReason=" + this.debugReason
                + ", deviceReady=" + this.deviceReady
                + ", signatureReady=" + this.signatureReady
                + ", installIdReady=" + this.installIdReady
                + ", deviceProfileReady=" + this.deviceProfileReady
                + ", enrollmentReady=" + this.enrollmentReady + ")";
    }
}
