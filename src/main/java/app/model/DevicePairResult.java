/*
 * Immutable result of a pairing attempt; ok tells whether it worked, and reason holds the
 * explanation to show either way.
 */
package app.model;

/**
 * Result of redeeming a pairing code (PairingConnectionTask kind 0). installId and username are the
 * source device's values, null when unknown; reason is never null.
 */
public final class DevicePairResult {
    public final String installId;
    public final String username;
    public final String reason;
    public final boolean ok;

    public DevicePairResult(String installId, String username, String reason, boolean ok) {
        this.installId = installId;
        this.username = username;
        this.reason = reason;
        this.ok = ok;
    }
}
