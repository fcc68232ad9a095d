/*
 * Completion record for the inactive-scheduling migration: a count of modified reports plus their
 * id set, where a null set throws NullPointerException. Its accessors carry the snake_case JSON
 * names used when the record is written. equals compares the count with == and the set with equals
 * against any MigrationCompleted of this migration, and hashCode combines the same two values. A
 * final subclass supplies the concrete constructor.
 */
package org.zennoren.plugins.report.migrations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

abstract class $AutoValue_V20220628105900_FixInactiveSchedulingMigration_MigrationCompleted
    extends V20220628105900_FixInactiveSchedulingMigration.MigrationCompleted {

  private final long modifiedReportsCount;

  private final Set<String> modifiedReportsIds;

  $AutoValue_V20220628105900_FixInactiveSchedulingMigration_MigrationCompleted(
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
    if (o instanceof V20220628105900_FixInactiveSchedulingMigration.MigrationCompleted) {
      V20220628105900_FixInactiveSchedulingMigration.MigrationCompleted that = (V20220628105900_FixInactiveSchedulingMigration.MigrationCompleted) o;
      return this.modifiedReportsCount == that.modifiedReportsCount()
          && this.modifiedReportsIds.equals(that.modifiedReportsIds());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Folds the long into an int by XORing its high and low halves: a count of 0 contributes 0,
    // and 4294967296 (high 1, low 0) contributes 1.
    h$ ^= (int) ((modifiedReportsCount >>> 32) ^ modifiedReportsCount);
    h$ *= 1000003;
    h$ ^= modifiedReportsIds.hashCode();
    return h$;
  }

}
