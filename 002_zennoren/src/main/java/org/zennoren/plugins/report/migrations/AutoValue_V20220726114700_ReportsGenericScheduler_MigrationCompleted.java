/*
 * Final concrete completion record whose constructor delegates to the null-checking parent. Its
 * JsonIgnore getters expose bean-style names while keeping JSON limited to the two snake_case
 * properties.
 */
package org.zennoren.plugins.report.migrations;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Set;

final class AutoValue_V20220726114700_ReportsGenericScheduler_MigrationCompleted extends $AutoValue_V20220726114700_ReportsGenericScheduler_MigrationCompleted {
  AutoValue_V20220726114700_ReportsGenericScheduler_MigrationCompleted(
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
