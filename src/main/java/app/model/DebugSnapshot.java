/*
 * Immutable status snapshot: whether a feature is enabled and initialized, the active version
 * string, how many hosts are active, when the last check ran in milliseconds and whether a refresh
 * is under way. Only activeVersion is checked for null. equals and hashCode compare all six
 * fields, and four of them also have getters.
 */
package app.model;

import static kotlin.jvm.internal.Intrinsics.areEqual;
import static kotlin.jvm.internal.Intrinsics.checkNotNullParameter;

import androidx.annotation.NonNull;

public final class DebugSnapshot {
  public final boolean enabled;
  /**
   * initialized and refreshInFlight have no getters and are read through the public fields.
   */
  public final boolean initialized;

  @NonNull
  public final String activeVersion;
  public final int activeHostCount;
  /**
   * Set from the constructor argument as is; nothing here checks that it is non-negative.
   */
  public final long lastCheckAtMs;
  public final boolean refreshInFlight;

  /**
   * Rejects a null activeVersion before setting any field.
   */
  public DebugSnapshot(boolean enabled, boolean initialized, @NonNull String activeVersion, int activeHostCount, long lastCheckAtMs, boolean refreshInFlight) {
    checkNotNullParameter(activeVersion, "activeVersion");
    this.enabled = enabled;
    this.initialized = initialized;
    this.activeVersion = activeVersion;
    this.activeHostCount = activeHostCount;
    this.lastCheckAtMs = lastCheckAtMs;
    this.refreshInFlight = refreshInFlight;
  }

  public final int getActiveHostCount() {
    return this.activeHostCount;
  }

  @NonNull
  public final String getActiveVersion() {
    return this.activeVersion;
  }

  public final boolean isEnabled() {
    return this.enabled;
  }

  public final long getLastCheckAtMs() {
    return this.lastCheckAtMs;
  }

  public final boolean equals(Object obj) {
    if (this != obj) {
      if (!(obj instanceof DebugSnapshot)) {
        return false;
      } else {
        DebugSnapshot other = (DebugSnapshot)obj;
        if (this.enabled != other.enabled) {
          return false;
        } else if (this.initialized != other.initialized) {
          return false;
        } else if (!areEqual(this.activeVersion, other.activeVersion)) {
          return false;
        } else if (this.activeHostCount != other.activeHostCount) {
          return false;
        } else if (this.lastCheckAtMs != other.lastCheckAtMs) {
          return false;
        } else {
          return this.refreshInFlight == other.refreshInFlight;
        }
      }
    } else {
      return true;
    }
  }

  /**
   * Booleans add 1 or 0, so enabled=true and initialized=false give (31+0)*31 = 961 before
   * activeVersion is added.
   */
  public final int hashCode() {
    int result = (this.enabled ? 1 : 0) * 31;
    result = (result + (this.initialized ? 1 : 0)) * 31;
    result = (this.activeVersion.hashCode() + result) * 31;
    result = (Integer.hashCode(this.activeHostCount) + result) * 31;
    result = (Long.hashCode(this.lastCheckAtMs) + result) * 31;
    return result + (this.refreshInFlight ? 1 : 0);
  }

  public final String toString() {
    return "DebugSnapshot(enabled=" + this.enabled + ", initialized=" + this.initialized + ", activeVersion=" + this.activeVersion + ", activeHostCount=" + this.activeHostCount + ", lastCheckAtMs=" + this.lastCheckAtMs + ", refreshInFlight=" + this.refreshInFlight + ")";
  }
}
