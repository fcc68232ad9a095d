/*
 * Holds the S3 archive backend settings as an immutable value that Jackson reads and writes under
 * the snake_case keys defined here. Instances come only from the builder: either through
 * builder(), which presets the spool directory and an unset secret key, or through Jackson, whose
 * builder support calls the method named build() by default. build() fixes the type and normalizes
 * the optional fields, then hands off to the generated autoBuild(), which checks required
 * properties and creates the value.
 */
package org.zennoren.plugins.archive.backends.s3;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.common.base.Strings;

import java.net.URI;
import java.util.Optional;

import javax.annotation.Nullable;

import org.zennoren.plugins.archive.backends.ArchiveBackendSettingsDTO;
import org.graylog2.security.encryption.EncryptedValue;

@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = AutoValue_S3BackendSettingsDTOV1.Builder.class)
public abstract class S3BackendSettingsDTOV1 extends ArchiveBackendSettingsDTO {

    /**
     * Discriminator value. build() always writes it into type(), so any type set earlier on the
     * builder is overwritten.
     */
    public static final String TYPE_NAME = "s3-1";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_BUCKET = "bucket";
    public static final String FIELD_AWS_REGION = "aws_region";
    public static final String FIELD_AWS_ACCESS_KEY_ID = "aws_access_key_id";
    public static final String FIELD_AWS_SECRET_ACCESS_KEY = "aws_secret_access_key";
    public static final String FIELD_AWS_ASSUME_ROLE_ARN = "aws_assume_role_arn";
    public static final String FIELD_ENDPOINT_URI = "endpoint_uri";
    public static final String FIELD_OUTPUT_PATH = "output_path";
    public static final String FIELD_SPOOL_DIRECTORY = "spool_directory";
    public static final String DEFAULT_SPOOL_DIR = "/tmp/graylog-archive-spool";

    @JsonProperty(FIELD_TYPE)
    @Override
    public abstract String type();

    @JsonProperty(FIELD_BUCKET)
    public abstract String bucket();

    @JsonProperty(FIELD_AWS_REGION)
    public abstract Optional<String> awsRegion();

    @JsonProperty(FIELD_ENDPOINT_URI)
    public abstract Optional<URI> endpointUri();

    @JsonProperty(FIELD_AWS_ACCESS_KEY_ID)
    public abstract Optional<String> awsAccessKeyId();

    @JsonProperty(FIELD_AWS_SECRET_ACCESS_KEY)
    public abstract Optional<EncryptedValue> awsSecretAccessKey();

    @JsonProperty(FIELD_AWS_ASSUME_ROLE_ARN)
    public abstract Optional<String> awsAssumeRoleArn();

    @JsonProperty(FIELD_OUTPUT_PATH)
    @Override
    public abstract String outputPath();

    @JsonProperty(FIELD_SPOOL_DIRECTORY)
    public abstract String spoolDirectory();

    /**
     * Presets the spool directory to DEFAULT_SPOOL_DIR and the secret key to an unset
     * EncryptedValue. Callers must still set bucket and outputPath, because autoBuild() rejects a
     * builder whose required non-Optional properties were never set.
     */
    public static Builder builder() {
        return new AutoValue_S3BackendSettingsDTOV1.Builder()
                .spoolDirectory(DEFAULT_SPOOL_DIR)
                .awsSecretAccessKey(EncryptedValue.createUnset());
    }

    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {

        @JsonProperty(FIELD_TYPE)
        public abstract Builder type(String type);

        @JsonProperty(FIELD_BUCKET)
        public abstract Builder bucket(String bucket);

        @JsonProperty(FIELD_AWS_REGION)
        public abstract Builder awsRegion(@Nullable String awsRegion);

        @JsonProperty(FIELD_AWS_ACCESS_KEY_ID)
        public abstract Builder awsAccessKeyId(@Nullable String awsAccessKeyId);

        @JsonProperty(FIELD_AWS_SECRET_ACCESS_KEY)
        public abstract Builder awsSecretAccessKey(@Nullable EncryptedValue awsSecretAccessKey);

        @JsonProperty(FIELD_AWS_ASSUME_ROLE_ARN)
        public abstract Builder awsAssumeRoleArn(@Nullable String awsAssumeRoleArn);

        @JsonProperty(FIELD_ENDPOINT_URI)
        public abstract Builder endpointUri(@Nullable URI endpointUri);

        @JsonProperty(FIELD_OUTPUT_PATH)
        public abstract Builder outputPath(String outputPath);

        @JsonProperty(FIELD_SPOOL_DIRECTORY)
        public abstract Builder spoolDirectory(String spoolDirectory);

        /**
         * Generated step that only checks and assembles. Call build() instead so the type and the
         * normalization are applied first.
         */
        public abstract S3BackendSettingsDTOV1 autoBuild();

        /**
         * These builder getters let build() read the values set so far. A property that was never
         * set, or was set to null, reads as empty.
         */
        public abstract Optional<String> awsRegion();

        public abstract Optional<String> awsAccessKeyId();

        public abstract Optional<String> awsAssumeRoleArn();

        public abstract Optional<URI> endpointUri();

        public S3BackendSettingsDTOV1 build() {
            type(TYPE_NAME);

            // Converts empty strings to null.
            awsRegion(Strings.emptyToNull(awsRegion().orElse(null)));
            // For example, an access key id of "" ends up absent, and the validator then treats it
            // as if no credentials were given.
            awsAccessKeyId(Strings.emptyToNull(awsAccessKeyId().orElse(null)));
            awsAssumeRoleArn(Strings.emptyToNull(awsAssumeRoleArn().orElse(null)));

            // A URI without a scheme, such as "s3.example.com" parsed as a relative URI, is reset
            // to absent. As a result, a present endpointUri() always has a non-null scheme.
            if (endpointUri().isPresent() && endpointUri().get().getScheme() == null) {
                endpointUri(null);
            }
            return autoBuild();
        }
    }
}
