package app.model;

import kotlin.jvm.internal.Intrinsics;

// -------------------------------------------------------------------------
//  MARK: - Session model
// -------------------------------------------------------------------------

/**
 * A single browser tab.
 *
 * @property id        Session identifier. Defaults to 0.
 * @property url       The URL of the currently loaded page.
 *                     Defaults to the bundled start page asset path.
 * @property title     The page title. Defaults to "New page".
 * @property timestamp Creation time in epoch milliseconds.
 */
public final class BrowserSession
{
    /** Session identifier. 0 for a newly created session. */
    public final int id;

    /** URL loaded in this tab. Initially points to the bundled start page asset. */
    public String url;

    /** Page title. Defaults to "New page". */
    public String title;

    /** Creation timestamp in epoch milliseconds. */
    public long timestamp;

    /**
     * New sessions always get id 0, the bundled start page and the title "New page". The clock is
     * read once, so timestamp is the construction time.
     */
    public BrowserSession()
    {
        final long currentTime = System.currentTimeMillis();

        this.id = 0;
        this.url = "file:///android_asset/start.html";
        this.title = "New page";
        this.timestamp = currentTime;
    }

    /**
     * All four fields count, including the mutable url, title and timestamp. A session stops
     * equalling its earlier copy as soon as one of them is changed.
     */
    @Override
    public final boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }

        if(!(o instanceof BrowserSession))
        {
            return false;
        }

        BrowserSession other = (BrowserSession) o;

        if(this.id != other.id)
        {
            return false;
        }

        if(!Intrinsics.areEqual(this.url, other.url))
        {
            return false;
        }

        if(!Intrinsics.areEqual(this.title, other.title))
        {
            return false;
        }

        return this.timestamp == other.timestamp;
    }

    /**
     * Hashes the same fields as equals. Because url and title are mutable, changing them changes
     * the hash, so a session held in a hash set or used as a map key is lost after such a change.
     */
    @Override
    public final int hashCode()
    {
        int result = Integer.hashCode(this.id);
        result = result * 31 + (this.url == null ? 0 : this.url.hashCode());
        result = result * 31 + (this.title == null ? 0 : this.title.hashCode());

        return result * 31 + Long.hashCode(this.timestamp);
    }

    @Override
    public final String toString()
    {
        return "Session(id=" + this.id + ", url=" + this.url + ", title=" + this.title + ", timestamp=" + this.timestamp + ")";
    }
}
