/*
 * Immutable record of one connection request between a requester and a recipient, each given by
 * install id and username, with its status string, created and updated timestamps and three flags
 * for which actions are offered. The constructor rejects null for all five strings. equals and
 * hashCode cover all eleven fields in declaration order, so two entries with the same requestId
 * but a different status or flag are not equal.
 */
package app.model;

import static kotlin.jvm.internal.Intrinsics.areEqual;
import static kotlin.jvm.internal.Intrinsics.checkNotNullParameter;

import android.annotation.NonNull;

public final class ConnectionRequestEntry {
  /**
   * Compared and hashed like every other field, not used as the sole identity.
   */
  public final long requestId;

  @NonNull
  public final String requesterInstallId;

  @NonNull
  public final String requesterUsername;

  @NonNull
  public final String recipientInstallId;

  @NonNull
  public final String recipientUsername;

  /**
   * Kept as free text; nothing here restricts it to a fixed set of values.
   */
  @NonNull
  public final String status;
  public final long createdTs;
  public final long updatedTs;
  /**
   * canAccept, canDecline and canCancel are stored exactly as passed; nothing here derives them
   * from status or from which side the viewer is on.
   */
  public final boolean canAccept;
  public final boolean canDecline;
  public final boolean canCancel;

  /**
   * Checks the five strings for null before assigning, so a null throws before any field is set.
   */
  public ConnectionRequestEntry(long requestId, @NonNull String requesterInstallId, @NonNull String requesterUsername, @NonNull String recipientInstallId, @NonNull String recipientUsername, @NonNull String status, long createdTs, long updatedTs, boolean canAccept, boolean canDecline, boolean canCancel) {
    checkNotNullParameter(requesterInstallId, "requesterInstallId");
    checkNotNullParameter(requesterUsername, "requesterUsername");
    checkNotNullParameter(recipientInstallId, "recipientInstallId");
    checkNotNullParameter(recipientUsername, "recipientUsername");
    checkNotNullParameter(status, "status");
    this.requestId = requestId;
    this.requesterInstallId = requesterInstallId;
    this.requesterUsername = requesterUsername;
    this.recipientInstallId = recipientInstallId;
    this.recipientUsername = recipientUsername;
    this.status = status;
    this.createdTs = createdTs;
    this.updatedTs = updatedTs;
    this.canAccept = canAccept;
    this.canDecline = canDecline;
    this.canCancel = canCancel;
  }

  /**
   * Checks fields cheapest first: requestId is compared before any string.
   */
  public final boolean equals(Object obj) {
    if (this != obj) {
      if (!(obj instanceof ConnectionRequestEntry)) {
        return false;
      } else {
        ConnectionRequestEntry other = (ConnectionRequestEntry)obj;
        if (this.requestId != other.requestId) {
          return false;
        } else if (!areEqual(this.requesterInstallId, other.requesterInstallId)) {
          return false;
        } else if (!areEqual(this.requesterUsername, other.requesterUsername)) {
          return false;
        } else if (!areEqual(this.recipientInstallId, other.recipientInstallId)) {
          return false;
        } else if (!areEqual(this.recipientUsername, other.recipientUsername)) {
          return false;
        } else if (!areEqual(this.status, other.status)) {
          return false;
        } else if (this.createdTs != other.createdTs) {
          return false;
        } else if (this.updatedTs != other.updatedTs) {
          return false;
        } else if (this.canAccept != other.canAccept) {
          return false;
        } else if (this.canDecline != other.canDecline) {
          return false;
        } else {
          return this.canCancel == other.canCancel;
        }
      }
    } else {
      return true;
    }
  }

  /**
   * Starts from the requestId hash rather than 0. For requestId=1 the seed is 1*31 = 31, and then
   * each string, timestamp and flag in turn is added and multiplied by 31. The last flag is added
   * without a final multiply.
   */
  public final int hashCode() {
    int result = Long.hashCode(this.requestId) * 31;
    result = (this.requesterInstallId.hashCode() + result) * 31;
    result = (this.requesterUsername.hashCode() + result) * 31;
    result = (this.recipientInstallId.hashCode() + result) * 31;
    result = (this.recipientUsername.hashCode() + result) * 31;
    result = (this.status.hashCode() + result) * 31;
    result = (Long.hashCode(this.createdTs) + result) * 31;
    result = (Long.hashCode(this.updatedTs) + result) * 31;
    result = (result + (this.canAccept ? 1 : 0)) * 31;
    result = (result + (this.canDecline ? 1 : 0)) * 31;
    return result + (this.canCancel ? 1 : 0);
  }

  public final String toString() {
    return "ConnectionRequestEntry(requestId=" + this.requestId + ", requesterInstallId=" + this.requesterInstallId + ", requesterUsername=" + this.requesterUsername + ", recipientInstallId=" + this.recipientInstallId + ", recipientUsername=" + this.recipientUsername + ", status=" + this.status + ", createdTs=" + this.createdTs + ", updatedTs=" + this.updatedTs + ", canAccept=" + this.canAccept + ", canDecline=" + this.canDecline + ", canCancel=" + this.canCancel + ")";
  }
}
