/*
 * Immutable value holder for one bookmark: an id, two URL forms, a title and two timestamps.
 * equals, hashCode and toString all use the same six fields in the same order, so two entries with
 * equal fields behave as the same set member or map key.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class BookmarkEntry
{
    public final String id;
    public final String url;
    public final String normalizedUrl;
    public final String title;
    public final long createdTs;
    public final long updatedTs;

    /**
     * The four strings must be non-null, and Intrinsics rejects a null before any field is set.
     * The two long timestamps take any value, including zero or negative.
     */
    public BookmarkEntry(String id, String url, String normalizedUrl, String title, long createdTs, long updatedTs)
    {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(normalizedUrl, "normalizedUrl");
        Intrinsics.checkNotNullParameter(title, "title");

        this.id = id;
        this.url = url;
        this.normalizedUrl = normalizedUrl;
        this.title = title;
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

        if(!(o instanceof BookmarkEntry))
        {
            return false;
        }

        BookmarkEntry other = (BookmarkEntry) o;

        // Fields are checked in declaration order and the first mismatch returns false, so entries
        // with the same id but a different title or timestamp are not equal.
        if(!Intrinsics.areEqual(this.id, other.id))
        {
            return false;
        }

        if(!Intrinsics.areEqual(this.url, other.url))
        {
            return false;
        }

        if(!Intrinsics.areEqual(this.normalizedUrl, other.normalizedUrl))
        {
            return false;
        }

        if(!Intrinsics.areEqual(this.title, other.title))
        {
            return false;
        }

        if(this.createdTs != other.createdTs)
        {
            return false;
        }

        return this.updatedTs == other.updatedTs;
    }

    @Override
    public final int hashCode()
    {
        // Strings are hashed without null guards because the constructor refuses nulls. Each step
        // multiplies by 31, and int overflow simply wraps.
        int result = this.id.hashCode();
        result = result * 31 + this.url.hashCode();
        result = result * 31 + this.normalizedUrl.hashCode();
        result = result * 31 + this.title.hashCode();
        result = result * 31 + Long.hashCode(this.createdTs);

        return result * 31 + Long.hashCode(this.updatedTs);
    }

    @Override
    public final String toString()
    {
        return "BookmarkEntry(id=" + this.id + ", url=" + this.url + ", normalizedUrl=" + this.normalizedUrl + ", title=" + this.title + ", createdTs=" + this.createdTs
                + ", updatedTs=" + this.updatedTs + ")";
    }
}
