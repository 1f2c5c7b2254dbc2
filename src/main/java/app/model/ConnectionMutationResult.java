/*
 * Immutable outcome of a connection change: a success flag, the affected username and installId
 * (either may be null) and a non-null reason. equals and hashCode cover all four fields in the
 * same order.
 */
package app.model;

import static kotlin.jvm.internal.Intrinsics.areEqual;
import static kotlin.jvm.internal.Intrinsics.checkNotNullParameter;

import android.annotation.NonNull;

public final class ConnectionMutationResult {
  public final boolean ok;
  public final String username;
  public final String installId;

  @NonNull
  public final String reason;

  /**
   * Parameter order differs from field order: ok comes last here, though it is the first field.
   */
  public ConnectionMutationResult(String username, String installId, @NonNull String reason, boolean ok) {
    checkNotNullParameter(reason, "reason");
    this.ok = ok;
    this.username = username;
    this.installId = installId;
    this.reason = reason;
  }

  public final boolean equals(Object obj) {
    if (this != obj) {
      if (!(obj instanceof ConnectionMutationResult)) {
        return false;
      } else {
        ConnectionMutationResult other = (ConnectionMutationResult)obj;
        if (this.ok != other.ok) {
          return false;
        } else if (!areEqual(this.username, other.username)) {
          return false;
        } else if (!areEqual(this.installId, other.installId)) {
          return false;
        } else {
          return areEqual(this.reason, other.reason);
        }
      }
    } else {
      return true;
    }
  }

  /**
   * For example, with ok=false and both strings null, the result is (0*31+0)*31+0 = 0 before the
   * step below, so it equals reason.hashCode().
   */
  public final int hashCode() {
    int result = (this.ok ? 1 : 0) * 31;
    result = (result + (this.username == null ? 0 : this.username.hashCode())) * 31;
    result = (result + (this.installId != null ? this.installId.hashCode() : 0)) * 31;
    return this.reason.hashCode() + result;
  }

  public final String toString() {
    return "ConnectionMutationResult(ok=" + this.ok + ", username=" + this.username + ", installId=" + this.installId + ", reason=" + this.reason + ")";
  }
}
