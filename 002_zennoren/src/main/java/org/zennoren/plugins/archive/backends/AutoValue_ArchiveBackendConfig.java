/*
 * Final value class that passes id, which may be null, and title, description and settings
 * unchanged to its superclass.
 */
package org.zennoren.plugins.archive.backends;

import javax.annotation.Nullable;

final class AutoValue_ArchiveBackendConfig extends $AutoValue_ArchiveBackendConfig {
  AutoValue_ArchiveBackendConfig(
      @Nullable String id,
      String title,
      String description,
      ArchiveBackendSettingsDTO settings) {
    super(id, title, description, settings);
  }
}
