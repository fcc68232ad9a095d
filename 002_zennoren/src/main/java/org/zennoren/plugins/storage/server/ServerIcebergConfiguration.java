/*
 * Binds the instant archiving S3 settings from server configuration parameters and takes the data
 * directory from the main server Configuration. Together they are exposed through the
 * IcebergConfiguration accessors. Optional settings come back as an empty Optional when unset. The
 * region is the exception, since it always resolves to a value.
 */
package org.zennoren.plugins.storage.server;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.validators.StringNotBlankValidator;
import com.google.common.base.Strings;

import java.nio.file.Path;
import java.util.Optional;

import javax.inject.Inject;

import org.zennoren.plugins.storage.common.iceberg.IcebergConfiguration;
import org.graylog2.Configuration;
import org.graylog2.plugin.PluginConfigBean;

public class ServerIcebergConfiguration implements IcebergConfiguration, PluginConfigBean {

    @Parameter(value = "instant_archiving_aws_region")
    private String awsRegion = null;

    /**
     * Required, and startup validation rejects a blank value.
     */
    @Parameter(value = "instant_archiving_s3_bucket", required = true, validators = StringNotBlankValidator.class)
    private String s3Bucket;

    @Parameter(value = "instant_archiving_s3_endpoint")
    private String s3Endpoint = null;

    @Parameter(value = "instant_archiving_s3_access_key_id")
    private String s3AccessKeyId = null;

    @Parameter(value = "instant_archiving_s3_secret_access_key")
    private String s3SecretAccessKey = null;

    /**
     * Taken from the server Configuration at construction and not from a plugin parameter.
     */
    private final Path dataDir;

    @Inject
    public ServerIcebergConfiguration(Configuration configuration) {
        this.dataDir = configuration.getDataDir();
    }

    @Override
    public Optional<String> awsRegion() {
        // Precedence is a non-empty AWS_REGION environment variable, then the configured
        // parameter, then "us-east-1". An empty environment value counts as unset, so the result
        // is never empty.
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
        return dataDir.toString();
    }
}
