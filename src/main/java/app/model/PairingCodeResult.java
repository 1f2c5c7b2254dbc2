/*
 * Immutable outcome of a pairing-code request: a success flag, an optional code, an expiry
 * timestamp, a lifetime in seconds and a reason string. Equality and hashing cover all five.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class PairingCodeResult
{
    public final boolean ok;
    public final String pairingCode;
    public final long expiresTs;
    public final long ttlSeconds;
    public final String reason;

    /**
     * Only reason is checked for null. pairingCode may be null, and nothing here ties ok,
     * expiresTs and ttlSeconds to each other.
     */
    public PairingCodeResult(boolean ok, String pairingCode, long expiresTs, long ttlSeconds, String reason)
    {
        Intrinsics.checkNotNullParameter(reason, "reason");

        this.ok = ok;
        this.pairingCode = pairingCode;
        this.expiresTs = expiresTs;
        this.ttlSeconds = ttlSeconds;
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }

        if(!(o instanceof PairingCodeResult))
        {
            return false;
        }

        PairingCodeResult other = (PairingCodeResult) o;

        if(this.ok != other.ok)
        {
            return false;
        }

        // The comparison is null-safe, so two results without a code are equal on this field.
        if(!Intrinsics.areEqual(this.pairingCode, other.pairingCode))
        {
            return false;
        }

        if(this.expiresTs != other.expiresTs)
        {
            return false;
        }

        if(this.ttlSeconds != other.ttlSeconds)
        {
            return false;
        }

        if(!Intrinsics.areEqual(this.reason, other.reason))
        {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode()
    {
        // The flag seeds the hash as 1 or 0, and pairingCode adds 0 when null.
        int result = this.ok ? 1 : 0;
        result = result * 31 + (this.pairingCode == null ? 0 : this.pairingCode.hashCode());
        result = result * 31 + Long.hashCode(this.expiresTs);
        result = result * 31 + Long.hashCode(this.ttlSeconds);

        // reason is hashed without a null check because the constructor rejects null.
        return result * 31 + this.reason.hashCode();
    }

    @Override
    public final String toString()
    {
        return "PairingCodeResult(ok=" + this.ok + ", pairingCode=" + this.pairingCode + ", expiresTs=" + this.expiresTs + ", ttlSeconds=" + this.ttlSeconds
                + ", reason=" + this.reason + ")";
    }
}
