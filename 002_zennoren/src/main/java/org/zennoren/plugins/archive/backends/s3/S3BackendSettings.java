/*
 * Immutable value type for S3 backend settings, with a builder; Converter turns the stored DTO
 * into it, decrypting the secret along the way. The Optional accessors are empty when the builder
 * got null for them, and S3BackendClient reads that as unset.
 */
package org.zennoren.plugins.archive.backends.s3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.graylog2.security.encryption.EncryptedValueService;
import org.zennoren.plugins.archive.backends.ArchiveBackendSettingsDTO;

/**
 * S3 backend settings as the backend uses them, with the secret access key decrypted.
 */
public abstract class S3BackendSettings {
    /**
     * The JSON names follow the snake_case fields of the stored settings.
     */
    @JsonProperty(value = "bucket")
    public abstract String bucket();

    @JsonProperty(value = "aws_region")
    public abstract Optional<String> awsRegion();

    @JsonProperty(value = "aws_access_key_id")
    public abstract Optional<String> awsAccessKeyId();

    @JsonProperty(value = "aws_secret_access_key")
    public abstract Optional<String> awsSecretAccessKey();

    @JsonProperty(value = "aws_assume_role_arn")
    public abstract Optional<String> awsAssumeRoleArn();

    @JsonProperty(value = "endpoint_uri")
    public abstract Optional<URI> endpointUri();

    @JsonProperty(value = "output_path")
    public abstract String outputPath();

    @JsonProperty(value = "spool_directory")
    public abstract String spoolDirectory();

    public static Builder builder() {
        // The concrete builder is AutoValue's, and build() fails if a required non-Optional value,
        // such as bucket, output path or spool directory, was never set.
        return new AutoValue_S3BackendSettings.Builder();
    }

    /**
     * Copies all values into a new builder, for example to change one field of an existing
     * settings value.
     */
    public abstract Builder toBuilder();

    public abstract static class Builder {
        public abstract Builder bucket(String bucket);

        /**
         * Null leaves the value unset, so the matching Optional accessor returns empty; the other
         * nullable setters behave the same way.
         */
        public abstract Builder awsRegion(@Nullable String awsRegion);

        public abstract Builder awsAccessKeyId(@Nullable String awsAccessKeyId);

        public abstract Builder awsSecretAccessKey(@Nullable String awsSecretAccessKey);

        public abstract Builder awsAssumeRoleArn(@Nullable String awsAssumeRoleArn);

        public abstract Builder endpointUri(@Nullable URI endpointUri);

        public abstract Builder outputPath(String outputPath);

        public abstract Builder spoolDirectory(String spoolDirectory);

        public abstract S3BackendSettings build();
    }

    /** Reads the stored settings, decrypting the secret access key. */
    public static class Converter {
        private final EncryptedValueService encryptedValueService;

        @Inject
        public Converter(EncryptedValueService encryptedValueService) {
            this.encryptedValueService = encryptedValueService;
        }

        public S3BackendSettings fromDto(ArchiveBackendSettingsDTO dto) {
            // Only S3BackendSettingsDTOV1 is accepted; any other settings type is rejected with
            // its type name in the message.
            if (!(dto instanceof S3BackendSettingsDTOV1 settings)) {
                throw new IllegalArgumentException("Unsupported settings type <" + dto.type() + ">");
            }
            return builder()
                    .bucket(settings.bucket())
                    .awsRegion(settings.awsRegion().orElse(null))
                    .awsAccessKeyId(settings.awsAccessKeyId().orElse(null))
                    .awsSecretAccessKey(settings.awsSecretAccessKey().map(encryptedValueService::decrypt).orElse(null))
                    .awsAssumeRoleArn(settings.awsAssumeRoleArn().orElse(null))
                    .endpointUri(settings.endpointUri().orElse(null))
                    .outputPath(settings.outputPath())
                    .spoolDirectory(settings.spoolDirectory())
                    .build();
        }
    }
}
