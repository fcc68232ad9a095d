/*
 * Immutable page layout for a report, made of an optional page size and an optional orientation.
 * Both fields are Optional and never null. The builder starts them empty, wraps whatever is passed
 * with Optional.ofNullable, and builds without any required-field check, so an untouched builder
 * yields a layout with both values absent.
 */
package org.zennoren.plugins.report.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

import javax.annotation.Nullable;

final class AutoValue_ReportLayout extends ReportLayout {

  private final Optional<ReportLayout.PageSize> pageSize;

  private final Optional<ReportLayout.Orientation> orientation;

  private AutoValue_ReportLayout(
      Optional<ReportLayout.PageSize> pageSize,
      Optional<ReportLayout.Orientation> orientation) {
    this.pageSize = pageSize;
    this.orientation = orientation;
  }

  @JsonProperty("page_size")
  @Override
  public Optional<ReportLayout.PageSize> pageSize() {
    return pageSize;
  }

  @JsonProperty("orientation")
  @Override
  public Optional<ReportLayout.Orientation> orientation() {
    return orientation;
  }

  @Override
  public String toString() {
    return "ReportLayout{"
        + "pageSize=" + pageSize + ", "
        + "orientation=" + orientation
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any ReportLayout through its accessors; two empty Optionals are equal to
    // each other.
    if (o instanceof ReportLayout) {
      ReportLayout that = (ReportLayout) o;
      return this.pageSize.equals(that.pageSize())
          && this.orientation.equals(that.orientation());
    }
    return false;
  }

  /**
   * Uses the same scheme as the other value classes: multiply by 1000003, then XOR in each
   * Optional's hash. An empty Optional hashes to 0.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= pageSize.hashCode();
    h$ *= 1000003;
    h$ ^= orientation.hashCode();
    return h$;
  }

  @Override
  public ReportLayout.Builder toBuilder() {
    return new AutoValue_ReportLayout.Builder(this);
  }

  static final class Builder extends ReportLayout.Builder {
    private Optional<ReportLayout.PageSize> pageSize = Optional.empty();
    private Optional<ReportLayout.Orientation> orientation = Optional.empty();

    Builder() {
    }

    private Builder(ReportLayout source) {
      this.pageSize = source.pageSize();
      this.orientation = source.orientation();
    }

    /**
     * Passing null resets the page size to empty rather than throwing; orientation behaves the
     * same way.
     */
    @Override
    public ReportLayout.Builder pageSize(@Nullable ReportLayout.PageSize pageSize) {
      this.pageSize = Optional.ofNullable(pageSize);
      return this;
    }

    @Override
    public ReportLayout.Builder orientation(@Nullable ReportLayout.Orientation orientation) {
      this.orientation = Optional.ofNullable(orientation);
      return this;
    }

    @Override
    public ReportLayout build() {
      return new AutoValue_ReportLayout(
          this.pageSize,
          this.orientation);
    }
  }

}
