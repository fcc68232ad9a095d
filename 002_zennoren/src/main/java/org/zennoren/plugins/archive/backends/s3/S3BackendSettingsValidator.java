/*
 * Checks S3 backend settings submitted for create or update and collects every problem in one
 * ValidationResult instead of stopping at the first. validate() rejects other DTO types outright.
 * On update it forbids changing the output path or bucket, then runs the path, bucket-name,
 * endpoint and region checks in turn, each adding errors keyed by field name. It relies on
 * S3BackendSettingsDTOV1's build() having already turned empty strings and scheme-less URIs into
 * absent values.
 */
package org.zennoren.plugins.archive.backends.s3;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.zennoren.plugins.archive.backends.ArchiveBackendSettingsDTO;
import org.zennoren.plugins.archive.validation.BackendSettingsValidator;
import org.zennoren.plugins.archive.validation.OutputPathValidator;
import org.graylog2.plugin.rest.ValidationResult;

import software.amazon.awssdk.services.s3.internal.BucketUtils;

public class S3BackendSettingsValidator implements BackendSettingsValidator {

    private final S3BackendSettings.Converter converter;
    private final OutputPathValidator outputPathValidator;

    @Inject
    public S3BackendSettingsValidator(final S3BackendSettings.Converter converter,
                                      final OutputPathValidator outputPathValidator) {
        this.converter = converter;
        this.outputPathValidator = outputPathValidator;
    }

    @Override
    public Set<String> supportedTypes() {
        // Registers only the s3-1 type.
        return Collections.singleton(S3BackendSettingsDTOV1.TYPE_NAME);
    }

    @Override
    public ValidationResult validate(final ArchiveBackendSettingsDTO settingsDto, @Nullable final ArchiveBackendSettingsDTO oldSettingsDto) {
        final ValidationResult result = new ValidationResult();
        // Only a wrong type returns early. Every later check appends and continues, so one call
        // can report errors on several fields.
        if (!(settingsDto instanceof S3BackendSettingsDTOV1)) {
            return result.addError("type", "Unsupported type passed: " + settingsDto.getClass());
        }

        S3BackendSettingsDTOV1 settingsv1 = (S3BackendSettingsDTOV1) settingsDto;
        S3BackendSettingsDTOV1 oldSettingsv1 = (S3BackendSettingsDTOV1) oldSettingsDto;

        // oldSettingsDto is null when settings are first created; only then may the bucket and
        // output path be chosen freely.
        if (oldSettingsDto != null) {
            // Output path and bucket cannot be changed once set.
            if (!settingsv1.outputPath().equals(oldSettingsv1.outputPath())) {
                result.addError(S3BackendSettingsDTOV1.FIELD_OUTPUT_PATH, "Setting cannot be modified!");
            }
            if (!settingsv1.bucket().equals(oldSettingsv1.bucket())) {
                result.addError(S3BackendSettingsDTOV1.FIELD_BUCKET, "Setting cannot be modified!");
            }
        }

        outputPathValidator.validate(result, S3BackendSettingsDTOV1.FIELD_SPOOL_DIRECTORY, settingsv1.spoolDirectory(), true);
        outputPathValidator.validate(result, S3BackendSettingsDTOV1.FIELD_OUTPUT_PATH, settingsv1.outputPath(), false);

        validateBucketName(result, settingsv1);
        validateEndPoint(result, settingsv1);
        validateRegionOrEndPoint(result, settingsv1);

        return result;
    }

    private void validateEndPoint(ValidationResult result, S3BackendSettingsDTOV1 settingsv1) {
        // An absent endpoint passes. A present one always has a scheme, since the DTO drops
        // scheme-less URIs. The host check still catches a value like "http:/bucket", which has a
        // scheme but no authority. startsWith accepts "http", "https" and any other scheme
        // beginning with those letters.
        settingsv1.endpointUri().ifPresent(uri -> {
            if (uri.getHost() == null) {
                result.addError(S3BackendSettingsDTOV1.FIELD_ENDPOINT_URI, "Invalid URI");
                return;
            }
            if (!uri.getScheme().startsWith("http")) {
                result.addError(S3BackendSettingsDTOV1.FIELD_ENDPOINT_URI, "Unsupported URI scheme: " + uri.getScheme());
            }
        });
    }

    private void validateBucketName(ValidationResult result, S3BackendSettingsDTOV1 settingsDTOV1) {
        // Only the exception matters here: passing true makes the call throw
        // IllegalArgumentException for an invalid name, and that exception's message becomes the
        // bucket error.
        try {
            BucketUtils.isValidDnsBucketName(settingsDTOV1.bucket(), true);
        } catch (IllegalArgumentException e) {
            result.addError(S3BackendSettingsDTOV1.FIELD_BUCKET, e.getMessage());
        }
    }

    private void validateRegionOrEndPoint(ValidationResult result, S3BackendSettingsDTOV1 settingsDTOV1) {
        // Without an access key id, neither region nor endpoint is required.
        if (!settingsDTOV1.awsAccessKeyId().isPresent()) {
            return;
        }

        // Once a key id is present, at least one of region or endpoint is needed. When both are
        // absent, the same error is recorded under both fields.
        if (!settingsDTOV1.awsRegion().isPresent() && !settingsDTOV1.endpointUri().isPresent()) {
            result.addError(S3BackendSettingsDTOV1.FIELD_ENDPOINT_URI, "Neither Region, nor Endpoint URI provided");
            result.addError(S3BackendSettingsDTOV1.FIELD_AWS_REGION, "Neither Region, nor Endpoint URI provided");
        }
    }
}
