/*
 * Immutable reward code record: the code, reward and game titles, a campaign key, when it was
 * issued as both a string and a timestamp, an optional expiry in the same two forms, and
 * validation and receipt URLs. The constructor rejects null for the seven required strings. equals
 * and hashCode compare all ten fields, using null-aware comparison for the two expiry fields.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class RewardCode {
  @NonNull
  public final String code;

  @NonNull
  public final String rewardTitle;

  @NonNull
  public final String gameTitle;

  @NonNull
  public final String campaignKey;

  @NonNull
  public final String issuedAt;
  /**
   * Kept alongside issuedAt; nothing here checks that the two agree.
   */
  public final long issuedTs;

  @Nullable
  public final String expiresAt;

  /**
   * Boxed Long, so null marks a code with no expiry; it is not checked against expiresAt.
   */
  @Nullable
  public final Long expiresTs;

  @NonNull
  public final String validationUrl;

  @NonNull
  public final String receiptUrl;

  /**
   * Only the seven required strings are null-checked; expiresAt and expiresTs may be null.
   */
  public RewardCode(@NonNull String code, @NonNull String rewardTitle, @NonNull String gameTitle, @NonNull String campaignKey, @NonNull String issuedAt, long issuedTs, @Nullable String expiresAt, @Nullable Long expiresTs, @NonNull String validationUrl, @NonNull String receiptUrl) {
    Intrinsics.checkNotNullParameter(code, "code");
    Intrinsics.checkNotNullParameter(rewardTitle, "rewardTitle");
    Intrinsics.checkNotNullParameter(gameTitle, "gameTitle");
    Intrinsics.checkNotNullParameter(campaignKey, "campaignKey");
    Intrinsics.checkNotNullParameter(issuedAt, "issuedAt");
    Intrinsics.checkNotNullParameter(validationUrl, "validationUrl");
    Intrinsics.checkNotNullParameter(receiptUrl, "receiptUrl");
    this.code = code;
    this.rewardTitle = rewardTitle;
    this.gameTitle = gameTitle;
    this.campaignKey = campaignKey;
    this.issuedAt = issuedAt;
    this.issuedTs = issuedTs;
    this.expiresAt = expiresAt;
    this.expiresTs = expiresTs;
    this.validationUrl = validationUrl;
    this.receiptUrl = receiptUrl;
  }

  public final boolean equals(Object obj) {
    if (this != obj) {
      if (!(obj instanceof RewardCode)) {
        return false;
      } else {
        RewardCode other = (RewardCode)obj;
        if (!Intrinsics.areEqual(this.code, other.code)) {
          return false;
        } else if (!Intrinsics.areEqual(this.rewardTitle, other.rewardTitle)) {
          return false;
        } else if (!Intrinsics.areEqual(this.gameTitle, other.gameTitle)) {
          return false;
        } else if (!Intrinsics.areEqual(this.campaignKey, other.campaignKey)) {
          return false;
        } else if (!Intrinsics.areEqual(this.issuedAt, other.issuedAt)) {
          return false;
        } else if (this.issuedTs != other.issuedTs) {
          return false;
        } else if (!Intrinsics.areEqual(this.expiresAt, other.expiresAt)) {
          return false;
        } else if (!Intrinsics.areEqual(this.expiresTs, other.expiresTs)) {
          return false;
        } else if (!Intrinsics.areEqual(this.validationUrl, other.validationUrl)) {
          return false;
        } else {
          return Intrinsics.areEqual(this.receiptUrl, other.receiptUrl);
        }
      }
    } else {
      return true;
    }
  }

  public final int hashCode() {
    int result = this.code.hashCode() * 31;
    result = (this.rewardTitle.hashCode() + result) * 31;
    result = (this.gameTitle.hashCode() + result) * 31;
    result = (this.campaignKey.hashCode() + result) * 31;
    result = (this.issuedAt.hashCode() + result) * 31;
    result = (Long.hashCode(this.issuedTs) + result) * 31;
    // A missing expiry adds 0, so codes with no expiry hash the same at these two steps.
    result = (result + (this.expiresAt == null ? 0 : this.expiresAt.hashCode())) * 31;
    result = (result + (this.expiresTs != null ? this.expiresTs.hashCode() : 0)) * 31;
    result = (this.validationUrl.hashCode() + result) * 31;
    return this.receiptUrl.hashCode() + result;
  }

  public final String toString() {
    return "RewardCode(code=" + this.code + ", rewardTitle=" + this.rewardTitle + ", gameTitle=" + this.gameTitle + ", campaignKey=" + this.campaignKey + ", issuedAt=" + this.issuedAt + ", issuedTs=" + this.issuedTs + ", expiresAt=" + this.expiresAt + ", expiresTs=" + this.expiresTs + ", validationUrl=" + this.validationUrl + ", receiptUrl=" + this.receiptUrl + ")";
  }
}
