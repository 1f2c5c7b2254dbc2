/*
 * Immutable host-and-path pair with value equality. Unlike the other models, its constructor does
 * no null checks, though hashCode would throw on a null host or path.
 */
package app.model;

import static kotlin.jvm.internal.Intrinsics.areEqual;

import androidx.annotation.NonNull;

public final class PublicPageTarget {
  @NonNull
  public final String host;

  @NonNull
  public final String path;

  public PublicPageTarget(@NonNull String host, @NonNull String path) {
    this.host = host;
    this.path = path;
  }

  public final boolean equals(Object obj) {
    if (this != obj) {
      if (!(obj instanceof PublicPageTarget)) {
        return false;
      } else {
        PublicPageTarget other = (PublicPageTarget)obj;
        if (!areEqual(this.host, other.host)) {
          return false;
        } else {
          return areEqual(this.path, other.path);
        }
      }
    } else {
      return true;
    }
  }

  /**
   * For host "a" (hash 97) and path "b" (hash 98): 97*31 + 98 = 3105.
   */
  public final int hashCode() {
    int result = this.host.hashCode() * 31;
    return this.path.hashCode() + result;
  }

  public final String toString() {
    return "PublicPageTarget(host=" + this.host + ", path=" + this.path + ")";
  }
}
