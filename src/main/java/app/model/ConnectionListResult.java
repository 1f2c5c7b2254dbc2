/*
 * Immutable result of a connection-list fetch: a success flag, the caller's identity, the
 * connections, incoming and outgoing connection requests, the linking settings, and three feeds
 * (incoming games, owned games, graffiti posts), each paired with its latest timestamp. A failure
 * is built from a reason string alone by the one-argument constructor, which fills every other
 * field with a neutral default. The full constructor rejects null for each non-null reference,
 * while username and installId may stay null. equals, hashCode and toString cover the same sixteen
 * fields in the same order, so equal results hash alike.
 */
package app.model;

import static kotlin.jvm.internal.Intrinsics.areEqual;
import static kotlin.jvm.internal.Intrinsics.checkNotNullParameter;

import android.annotation.NonNull;

import java.util.Collections;
import java.util.List;

public final class ConnectionListResult {
  public final boolean ok;
  public final String username;
  public final String installId;
  public final List connections;

  @NonNull
  public final String reason;

  @NonNull
  public final List incomingConnectionRequests;

  @NonNull
  public final List outgoingConnectionRequests;

  /**
   * The one-argument failure constructor sets this to "open".
   */
  @NonNull
  public final String linkingPolicy;
  public final boolean linkingDisabled;
  public final boolean linkingRequiresAccept;

  @NonNull
  public final List incomingGames;
  /**
   * Each latest*Ts field is 0 in a failure result; the code sets no other meaning for it.
   */
  public final long latestIncomingGameTs;

  @NonNull
  public final List ownedGames;
  public final long latestOwnedGameTs;

  @NonNull
  public final List graffitiPosts;
  public final long latestGraffitiTs;

  /**
   * Failure result: ok is false, username and installId are null, every list is
   * Collections.emptyList() (immutable), linkingPolicy is "open", both linking flags are false and
   * all three timestamps are 0. Only the reason varies.
   */
  public ConnectionListResult(@NonNull String reason) {
    this(false, null, null, Collections.emptyList(), reason, Collections.emptyList(), Collections.emptyList(), "open", false, false, Collections.emptyList(), 0L, Collections.emptyList(), 0L, Collections.emptyList(), 0L);
  }

  /**
   * Each of the eight non-null references is checked before any field is set, so a null throws and
   * no half-built object escapes. The lists are kept as passed, not copied, so a caller that later
   * changes one changes what this result holds.
   */
  public ConnectionListResult(boolean ok, String username, String installId, @NonNull List connections, @NonNull String reason, @NonNull List incomingConnectionRequests, @NonNull List outgoingConnectionRequests, @NonNull String linkingPolicy, boolean linkingDisabled, boolean linkingRequiresAccept, @NonNull List incomingGames, long latestIncomingGameTs, @NonNull List ownedGames, long latestOwnedGameTs, @NonNull List graffitiPosts, long latestGraffitiTs) {
    checkNotNullParameter(connections, "connections");
    checkNotNullParameter(reason, "reason");
    checkNotNullParameter(incomingConnectionRequests, "incomingConnectionRequests");
    checkNotNullParameter(outgoingConnectionRequests, "outgoingConnectionRequests");
    checkNotNullParameter(linkingPolicy, "linkingPolicy");
    checkNotNullParameter(incomingGames, "incomingGames");
    checkNotNullParameter(ownedGames, "ownedGames");
    checkNotNullParameter(graffitiPosts, "graffitiPosts");
    this.ok = ok;
    this.username = username;
    this.installId = installId;
    this.connections = connections;
    this.reason = reason;
    this.incomingConnectionRequests = incomingConnectionRequests;
    this.outgoingConnectionRequests = outgoingConnectionRequests;
    this.linkingPolicy = linkingPolicy;
    this.linkingDisabled = linkingDisabled;
    this.linkingRequiresAccept = linkingRequiresAccept;
    this.incomingGames = incomingGames;
    this.latestIncomingGameTs = latestIncomingGameTs;
    this.ownedGames = ownedGames;
    this.latestOwnedGameTs = latestOwnedGameTs;
    this.graffitiPosts = graffitiPosts;
    this.latestGraffitiTs = latestGraffitiTs;
  }

  /**
   * Compares all sixteen fields in declaration order. The two nullable strings go through
   * areEqual, so two nulls count as equal.
   */
  public final boolean equals(Object obj) {
    if (this != obj) {
      if (!(obj instanceof ConnectionListResult)) {
        return false;
      } else {
        ConnectionListResult other = (ConnectionListResult)obj;
        if (this.ok != other.ok) {
          return false;
        } else if (!areEqual(this.username, other.username)) {
          return false;
        } else if (!areEqual(this.installId, other.installId)) {
          return false;
        } else if (!areEqual(this.connections, other.connections)) {
          return false;
        } else if (!areEqual(this.reason, other.reason)) {
          return false;
        } else if (!areEqual(this.incomingConnectionRequests, other.incomingConnectionRequests)) {
          return false;
        } else if (!areEqual(this.outgoingConnectionRequests, other.outgoingConnectionRequests)) {
          return false;
        } else if (!areEqual(this.linkingPolicy, other.linkingPolicy)) {
          return false;
        } else if (this.linkingDisabled != other.linkingDisabled) {
          return false;
        } else if (this.linkingRequiresAccept != other.linkingRequiresAccept) {
          return false;
        } else if (!areEqual(this.incomingGames, other.incomingGames)) {
          return false;
        } else if (this.latestIncomingGameTs != other.latestIncomingGameTs) {
          return false;
        } else if (!areEqual(this.ownedGames, other.ownedGames)) {
          return false;
        } else if (this.latestOwnedGameTs != other.latestOwnedGameTs) {
          return false;
        } else if (!areEqual(this.graffitiPosts, other.graffitiPosts)) {
          return false;
        } else {
          return this.latestGraffitiTs == other.latestGraffitiTs;
        }
      }
    } else {
      return true;
    }
  }

  public final int hashCode() {
    // Running 31-multiplier hash: each step adds the next field's hash and multiplies by 31. A
    // null string adds 0 and a boolean adds 1 or 0, so ok=true gives 31 before username is added.
    int result = (this.ok ? 1 : 0) * 31;
    result = (result + (this.username == null ? 0 : this.username.hashCode())) * 31;
    result = (result + (this.installId != null ? this.installId.hashCode() : 0)) * 31;
    result = (this.connections.hashCode() + result) * 31;
    result = (this.reason.hashCode() + result) * 31;
    result = (this.incomingConnectionRequests.hashCode() + result) * 31;
    result = (this.outgoingConnectionRequests.hashCode() + result) * 31;
    result = (this.linkingPolicy.hashCode() + result) * 31;
    result = (result + (this.linkingDisabled ? 1 : 0)) * 31;
    result = (result + (this.linkingRequiresAccept ? 1 : 0)) * 31;
    result = (this.incomingGames.hashCode() + result) * 31;
    // Long.hashCode folds the 64-bit timestamp into an int by XOR of its high and low halves.
    result = (Long.hashCode(this.latestIncomingGameTs) + result) * 31;
    result = (this.ownedGames.hashCode() + result) * 31;
    result = (Long.hashCode(this.latestOwnedGameTs) + result) * 31;
    result = (this.graffitiPosts.hashCode() + result) * 31;
    return Long.hashCode(this.latestGraffitiTs) + result;
  }

  /**
   * Null strings print as "null", and each list prints through its own toString.
   */
  public final String toString() {
    return "ConnectionListResult(ok=" + this.ok + ", username=" + this.username + ", installId=" + this.installId + ", connections=" + this.connections + ", reason=" + this.reason + ", incomingConnectionRequests=" + this.incomingConnectionRequests + ", outgoingConnectionRequests=" + this.outgoingConnectionRequests + ", linkingPolicy=" + this.linkingPolicy + ", linkingDisabled=" + this.linkingDisabled + ", linkingRequiresAccept=" + this.linkingRequiresAccept + ", incomingGames=" + this.incomingGames + ", latestIncomingGameTs=" + this.latestIncomingGameTs + ", ownedGames=" + this.ownedGames + ", latestOwnedGameTs=" + this.latestOwnedGameTs + ", graffitiPosts=" + this.graffitiPosts + ", latestGraffitiTs=" + this.latestGraffitiTs + ")";
  }
}
