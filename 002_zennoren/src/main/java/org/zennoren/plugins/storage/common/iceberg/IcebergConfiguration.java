package org.zennoren.plugins.storage.common.iceberg;

import java.util.Optional;

/**
 * Where the Iceberg tables live: the S3 bucket (with optional region, endpoint and static keys) and
 * the local data directory.
 */
public interface IcebergConfiguration {
    Optional<String> awsRegion();

    String s3Bucket();

    Optional<String> s3Endpoint();

    Optional<String> s3AccessKeyId();

    Optional<String> s3SecretAccessKey();

    String dataDir();
}
