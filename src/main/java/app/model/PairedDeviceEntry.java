/*
 * Immutable record of one linked peer: its install id, username, client type, an optional link
 * type and two timestamps. Equality, hashing and toString all use the six fields, so a change in
 * either timestamp makes two records of the same peer unequal.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class PairedDeviceEntry
{
    public final String peerInstallId;
    public final String peerUsername;
    public final String peerClientType;
    /**
     * The only field that may be null, since the constructor checks the other three strings but
     * not this one.
     */
    public final String linkType;
    public final long createdTs;
    public final long updatedTs;

    /**
     * If peerInstallId, peerUsername or peerClientType is null, Intrinsics throws before any field is
     * assigned.
     */
    public PairedDeviceEntry(String peerInstallId, String peerUsername, String peerClientType, String linkType, long createdTs, long updatedTs)
    {
        Intrinsics.checkNotNullParameter(peerInstallId, "peerInstallId");
        Intrinsics.checkNotNullParameter(peerUsername, "peerUsername");
        Intrinsics.checkNotNullParameter(peerClientType, "peerClientType");

        this.peerInstallId = peerInstallId;
        this.peerUsername = peerUsername;
        this.peerClientType = peerClientType;
        // Stored without a check, so a null link type is kept as null.
        this.linkType = linkType;
        this.createdTs = createdTs;
        this.updatedTs = updatedTs;
    }

    @Override
    public final boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }

        if(!(o instanceof PairedDeviceEntry))
        {
            return false;
        }

        PairedDeviceEntry other = (PairedDeviceEntry) o;

        if(!Intrinsics.areEqual(this.peerInstallId, other.peerInstallId))
        {
            return false;
        }

        if(!Intrinsics.areEqual(this.peerUsername, other.peerUsername))
        {
            return false;
        }

        if(!Intrinsics.areEqual(this.peerClientType, other.peerClientType))
        {
            return false;
        }

        // areEqual is null-safe, so two entries with a null linkType match on this field.
        if(!Intrinsics.areEqual(this.linkType, other.linkType))
        {
            return false;
        }

        // Timestamps are compared exactly, so an entry with a newer updatedTs differs from its
        // earlier copy.
        if(this.createdTs != other.createdTs)
        {
            return false;
        }

        return this.updatedTs == other.updatedTs;
    }

    @Override
    public final int hashCode()
    {
        // The three checked strings are hashed directly. linkType contributes 0 when null, which
        // matches the null handling in equals.
        int result = this.peerInstallId.hashCode();
        result = result * 31 + this.peerUsername.hashCode();
        result = result * 31 + this.peerClientType.hashCode();
        result = result * 31 + (this.linkType == null ? 0 : this.linkType.hashCode());
        result = result * 31 + Long.hashCode(this.createdTs);

        return result * 31 + Long.hashCode(this.updatedTs);
    }

    @Override
    public final String toString()
    {
        // linkType prints as null when absent.
        return "PairedDeviceEntry(peerInstallId=" + this.peerInstallId + ", peerUsername=" + this.peerUsername + ", peerClientType=" + this.peerClientType + ", linkType="
                + this.linkType + ", createdTs=" + this.createdTs + ", updatedTs=" + this.updatedTs + ")";
    }
}
