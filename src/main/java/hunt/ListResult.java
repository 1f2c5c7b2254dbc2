/*
 * Holds one outcome that is set once in the constructor and read straight from its public final
 * fields, with no behavior beyond storing them.
 */
package hunt;

/**
 * Result of sending a private hint (SubmitHintTask): ok, the server or local reason, and how many
 * linked players the hint went to.
 */
public final class ListResult {
    public final boolean ok;
    public final String reason;
    public final int sentCount;

    public ListResult(boolean ok, String reason, int sentCount) {
        this.ok = ok;
        this.reason = reason;
        this.sentCount = sentCount;
    }
}
