/*
 * Validates file system backend settings for the single backend type it supports, collecting every
 * error into one result.
 */
package org.zennoren.plugins.archive.backends.fs;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.graylog2.plugin.rest.ValidationResult;
import org.zennoren.plugins.archive.backends.ArchiveBackendSettingsDTO;
import org.zennoren.plugins.archive.validation.BackendSettingsValidator;
import org.zennoren.plugins.archive.validation.OutputPathValidator;

/**
 * Checks file system backend settings: the output path is an absolute path template and, once set,
 * cannot be changed.
 */
public class FSBackendSettingsValidator implements BackendSettingsValidator {
    private static final String FIELD_OUTPUT_PATH = "output_path";
    private final OutputPathValidator outputPathValidator;

    @Inject
    public FSBackendSettingsValidator(OutputPathValidator outputPathValidator) {
        this.outputPathValidator = outputPathValidator;
    }

    @Override
    public Set<String> supportedTypes() {
        return Collections.singleton(FSBackendSettingsDTOV1.TYPE_NAME);
    }

    @Override
    public ValidationResult validate(ArchiveBackendSettingsDTO settings, @Nullable ArchiveBackendSettingsDTO oldSettings) {
        final ValidationResult result = new ValidationResult();
        // Any other settings type gets only a type error, because the path checks below assume the
        // file system DTO.
        if (!(settings instanceof FSBackendSettingsDTOV1)) {
            return result.addError("type", "Unsupported type passed: " + settings.getClass());
        }
        // Null old settings mean a new backend, so the path may be chosen freely. On an update any
        // change is an error, yet the new path is still validated, so both errors can show up
        // together.
        if (oldSettings != null && !settings.outputPath().equals(oldSettings.outputPath())) {
            result.addError(FIELD_OUTPUT_PATH, "Setting cannot be modified!");
        }
        // The path validator adds its errors to the same result and returns it.
        return outputPathValidator.validate(result, FIELD_OUTPUT_PATH, settings.outputPath(), true);
    }
}
