package org.zennoren.plugins.archive.validation;

import java.util.Set;

import javax.annotation.Nullable;

import org.graylog2.plugin.rest.ValidationResult;
import org.zennoren.plugins.archive.backends.ArchiveBackendSettingsDTO;

/**
 * Checks the settings of the backend types it supports; oldSettings is null when a backend is
 * created.
 */
public interface BackendSettingsValidator {
    Set<String> supportedTypes();

    ValidationResult validate(ArchiveBackendSettingsDTO settings, @Nullable ArchiveBackendSettingsDTO oldSettings);
}
