/*
 * Completion record for the generic-scheduler migration, holding a count and a non-null set of
 * report ids. Its accessors are bound to the snake_case JSON names. Two records compare equal when
 * both the count and the set match, and the hash is derived from exactly those values. The class
 * is abstract; its final subclass provides the constructor used to create instances.
 */
package org.zennoren.plugins.report.migrations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

abstract class $AutoValue_V20220726114700_ReportsGenericScheduler_MigrationCompleted
    extends V20220726114700_ReportsGenericScheduler.MigrationCompleted {

  private final long modifiedReportsCount;

  private final Set<String> modifiedReportsIds;

  $AutoValue_V20220726114700_ReportsGenericScheduler_MigrationCompleted(
      long modifiedReportsCount,
      Set<String> modifiedReportsIds) {
    this.modifiedReportsCount = modifiedReportsCount;
    if (modifiedReportsIds == null) {
      throw new NullPointerException("Null modifiedReportsIds");
    }
    this.modifiedReportsIds = modifiedReportsIds;
  }

  @JsonProperty("modified_reports_count")
  @Override
  public long modifiedReportsCount() {
    return modifiedReportsCount;
  }

  @JsonProperty("modified_reports_ids")
  @Override
  public Set<String> modifiedReportsIds() {
    return modifiedReportsIds;
  }

  @Override
  public String toString() {
    return "MigrationCompleted{"
        + "modifiedReportsCount=" + modifiedReportsCount + ", "
        + "modifiedReportsIds=" + modifiedReportsIds
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof V20220726114700_ReportsGenericScheduler.MigrationCompleted) {
      V20220726114700_ReportsGenericScheduler.MigrationCompleted that = (V20220726114700_ReportsGenericScheduler.MigrationCompleted) o;
      return this.modifiedReportsCount == that.modifiedReportsCount()
          && this.modifiedReportsIds.equals(that.modifiedReportsIds());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // The high 32 bits are XORed into the low 32 before narrowing, so counts above the int range
    // still affect the hash; a count of 7 contributes 7.
    h$ ^= (int) ((modifiedReportsCount >>> 32) ^ modifiedReportsCount);
    h$ *= 1000003;
    h$ ^= modifiedReportsIds.hashCode();
    return h$;
  }

}
