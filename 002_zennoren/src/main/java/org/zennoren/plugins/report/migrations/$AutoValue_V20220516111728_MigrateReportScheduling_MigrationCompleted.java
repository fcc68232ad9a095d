/*
 * Completion record for the scheduling migration: a count plus a set of report ids, where a null
 * set is rejected at construction. Its accessors carry the snake_case JSON names used when the
 * record is stored. equals matches any MigrationCompleted of this migration with the same count
 * and set, and hashCode mixes both values. The class is abstract; a final subclass provides the
 * constructor that the factory calls.
 */
package org.zennoren.plugins.report.migrations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

abstract class $AutoValue_V20220516111728_MigrateReportScheduling_MigrationCompleted
    extends V20220516111728_MigrateReportScheduling.MigrationCompleted {

  private final long modifiedReportsCount;

  private final Set<String> modifiedReportsIds;

  $AutoValue_V20220516111728_MigrateReportScheduling_MigrationCompleted(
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
    if (o instanceof V20220516111728_MigrateReportScheduling.MigrationCompleted) {
      V20220516111728_MigrateReportScheduling.MigrationCompleted that = (V20220516111728_MigrateReportScheduling.MigrationCompleted) o;
      return this.modifiedReportsCount == that.modifiedReportsCount()
          && this.modifiedReportsIds.equals(that.modifiedReportsIds());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Folds the long into an int by XORing its high and low 32 bits. A count of 5 gives 5, while
    // 4294967297 (high half 1, low half 1) gives 0.
    h$ ^= (int) ((modifiedReportsCount >>> 32) ^ modifiedReportsCount);
    h$ *= 1000003;
    h$ ^= modifiedReportsIds.hashCode();
    return h$;
  }

}
