package app.model;

import java.util.Set;

public final class StringOrSet {
  // 1 when the value is a string, 0 when it is a set
  public final int kind;
  public final Object value;

  public StringOrSet(String text) {
    this.kind = 1;
    this.value = text;
  }

  public StringOrSet(Set items) {
    this.kind = 0;
    this.value = items;
  }

  /**
   * Only the string form is printed specially: "abc" gives "<abc>". A set falls back to
   * Object.toString.
   */
  public final String toString() {
    switch (this.kind) {
      case 1:
        return "<" + (String)this.value + ">";
      default:
        return super.toString();
    }
  }
}
