/*
 * Binds the archiver's S3 and Iceberg settings from configuration and exposes them through
 * IcebergConfiguration. Optional settings come back as empty Optionals when unset, while the
 * bucket and the data directory are plain strings.
 */
package org.zennoren.plugins.storage.archiver.iceberg;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.validators.StringNotBlankValidator;
import com.google.common.base.Strings;

import java.util.Optional;

import org.zennoren.plugins.storage.common.iceberg.IcebergConfiguration;

public class ArchiverIcebergConfiguration implements IcebergConfiguration {

    @Parameter("aws_region")
    private String awsRegion = null;

    /**
     * Required and must be non-blank, so configuration processing fails when no bucket is given.
     */
    @Parameter(value = "s3_bucket", required = true, validators = StringNotBlankValidator.class)
    private String s3Bucket;

    @Parameter("s3_endpoint")
    private String s3Endpoint = null;

    @Parameter("s3_access_key_id")
    private String s3AccessKeyId = null;

    @Parameter("s3_secret_access_key")
    private String s3SecretAccessKey = null;

    /**
     * Defaults to "data", and an explicitly blank value is rejected.
     */
    @Parameter(value = "data_dir", validators = StringNotBlankValidator.class)
    private String dataDir = "data";

    @Override
    public Optional<String> awsRegion() {
        // The region is resolved from the AWS_REGION environment variable if it is non-empty,
        // otherwise from aws_region, otherwise "us-east-1". For example, AWS_REGION set to ""
        // counts as unset, so a configured region wins. The result is never empty.
        return Optional.ofNullable(Strings.emptyToNull(System.getenv("AWS_REGION")))
                .or(() -> Optional.ofNullable(awsRegion))
                .or(() -> Optional.of("us-east-1"));
    }

    @Override
    public String s3Bucket() {
        return s3Bucket;
    }

    @Override
    public Optional<String> s3Endpoint() {
        return Optional.ofNullable(s3Endpoint);
    }

    @Override
    public Optional<String> s3AccessKeyId() {
        return Optional.ofNullable(s3AccessKeyId);
    }

    @Override
    public Optional<String> s3SecretAccessKey() {
        return Optional.ofNullable(s3SecretAccessKey);
    }

    @Override
    public String dataDir() {
        return dataDir;
    }
}
