/*
 * Immutable OccurrenceConfig holding two nullable Integer bounds, from and to, with value-based
 * equals and hashCode that treat two nulls as equal.
 */
package org.zennoren.plugins.events.processor.correlation;

import javax.annotation.Nullable;

final class AutoValue_OccurrenceConfig extends OccurrenceConfig {

  @Nullable
  private final Integer from;

  @Nullable
  private final Integer to;

  AutoValue_OccurrenceConfig(
      @Nullable Integer from,
      @Nullable Integer to) {
    this.from = from;
    this.to = to;
  }

  @Nullable
  @Override
  public Integer from() {
    return from;
  }

  @Nullable
  @Override
  public Integer to() {
    return to;
  }

  @Override
  public String toString() {
    return "OccurrenceConfig{"
        + "from=" + from + ", "
        + "to=" + to
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any OccurrenceConfig qualifies and is compared through its accessors, so an instance of
    // another subclass with the same bounds is equal too.
    if (o instanceof OccurrenceConfig) {
      OccurrenceConfig that = (OccurrenceConfig) o;
      return (this.from == null ? that.from() == null : this.from.equals(that.from()))
          && (this.to == null ? that.to() == null : this.to.equals(that.to()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // A null field contributes 0, so with from and to both null the result is 1000003 squared,
    // wrapped into int range.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (from == null) ? 0 : from.hashCode();
    h$ *= 1000003;
    h$ ^= (to == null) ? 0 : to.hashCode();
    return h$;
  }

}
