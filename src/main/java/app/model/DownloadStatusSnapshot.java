/*
 * Immutable record of one download's status code, reason code, local URI and title, compared and
 * hashed by all four values.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadStatusSnapshot
{
    public final int status;
    public final int reason;
    public final String localUri;
    public final String title;

    /**
     * No argument is checked: localUri and title may be null, and status and reason are stored as
     * given.
     */
    public DownloadStatusSnapshot(int status, int reason, String localUri, String title)
    {
        this.status = status;
        this.reason = reason;
        this.localUri = localUri;
        this.title = title;
    }

    @Override
    public final boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }

        if(!(o instanceof DownloadStatusSnapshot))
        {
            return false;
        }

        DownloadStatusSnapshot other = (DownloadStatusSnapshot) o;

        if(this.status != other.status)
        {
            return false;
        }

        if(this.reason != other.reason)
        {
            return false;
        }

        // Intrinsics.areEqual treats two nulls as equal, so two snapshots that both lack a local
        // URI or title can still match.
        if(!Intrinsics.areEqual(this.localUri, other.localUri))
        {
            return false;
        }

        if(!Intrinsics.areEqual(this.title, other.title))
        {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode()
    {
        int result = Integer.hashCode(this.status);
        result = result * 31 + Integer.hashCode(this.reason);
        // A null URI or title contributes 0, which keeps hashCode consistent with the
        // null-tolerant equals.
        result = result * 31 + (this.localUri == null ? 0 : this.localUri.hashCode());

        return result * 31 + (this.title != null ? this.title.hashCode() : 0);
    }

    @Override
    public final String toString()
    {
        // Null fields print as the text null.
        return "DownloadStatusSnapshot(status=" + this.status + ", reason=" + this.reason + ", localUri=" + this.localUri + ", title=" + this.title + ")";
    }
}
