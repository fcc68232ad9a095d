/*
 * Concrete IlluminateStatus built by the Builder, adding is-prefixed getters for both flags.
 */
package org.zennoren.plugins.illuminate.status;

import com.fasterxml.jackson.annotation.JsonIgnore;

final class AutoValue_IlluminateStatus extends $AutoValue_IlluminateStatus {

  AutoValue_IlluminateStatus(
      boolean illuminateEnabled,
      boolean deprecatedIlluminateEnabled) {
    super(illuminateEnabled, deprecatedIlluminateEnabled);
  }

  @JsonIgnore
  public final boolean isIlluminateEnabled() {
    return illuminateEnabled();
  }

  @JsonIgnore
  public final boolean isDeprecatedIlluminateEnabled() {
    return deprecatedIlluminateEnabled();
  }

}
