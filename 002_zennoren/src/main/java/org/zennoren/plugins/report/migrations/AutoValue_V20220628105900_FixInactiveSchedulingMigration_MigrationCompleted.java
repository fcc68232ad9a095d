/*
 * Final concrete completion record, handing both values to the parent, which rejects a null id
 * set. The JsonIgnore getters repeat the accessors under bean-style names without adding duplicate
 * JSON properties.
 */
package org.zennoren.plugins.report.migrations;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Set;

final class AutoValue_V20220628105900_FixInactiveSchedulingMigration_MigrationCompleted extends $AutoValue_V20220628105900_FixInactiveSchedulingMigration_MigrationCompleted {
  AutoValue_V20220628105900_FixInactiveSchedulingMigration_MigrationCompleted(
      long modifiedReportsCount, Set<String> modifiedReportsIds) {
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
