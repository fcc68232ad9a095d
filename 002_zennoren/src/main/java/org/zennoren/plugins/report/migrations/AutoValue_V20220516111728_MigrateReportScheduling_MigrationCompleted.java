/*
 * Final concrete completion record; it passes both values to the null-checking parent. The
 * get-prefixed accessors return the same values but are hidden from JSON by JsonIgnore, so each
 * property is serialized once, under its snake_case name.
 */
package org.zennoren.plugins.report.migrations;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Set;

final class AutoValue_V20220516111728_MigrateReportScheduling_MigrationCompleted extends $AutoValue_V20220516111728_MigrateReportScheduling_MigrationCompleted {
  AutoValue_V20220516111728_MigrateReportScheduling_MigrationCompleted(long modifiedReportsCount,
      Set<String> modifiedReportsIds) {
    super(modifiedReportsCount, modifiedReportsIds);
  }

  @JsonIgnore
  public final long getModifiedReportsCount() {
    return modifiedReportsCount();
  }

  @JsonIgnore
  public final Set<String> getModifiedReportsIds() {
    return modifiedReportsIds();
  }
}
