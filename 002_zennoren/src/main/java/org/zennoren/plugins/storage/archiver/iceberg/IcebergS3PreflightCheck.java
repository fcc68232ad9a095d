/*
 * Checks before startup that the configured S3 bucket is reachable by sending a HEAD bucket
 * request through the injected client. A missing bucket and every other failure both become
 * PreflightCheckException, but with different messages.
 */
package org.zennoren.plugins.storage.archiver.iceberg;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.bootstrap.preflight.PreflightCheck;
import org.graylog2.bootstrap.preflight.PreflightCheckException;
import org.graylog2.shared.utilities.StringUtils;

import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.HeadBucketRequest;
import software.amazon.awssdk.services.s3.model.NoSuchBucketException;

@Singleton
public class IcebergS3PreflightCheck implements PreflightCheck {
    private final String bucketName;
    private final S3Client s3Client;

    @Inject
    public IcebergS3PreflightCheck(ArchiverIcebergConfiguration config, S3Client s3Client) {
        // The bucket name is read once at construction and reused on every check.
        this.bucketName = config.s3Bucket();
        this.s3Client = s3Client;
    }

    @Override
    public void runCheck() throws PreflightCheckException {
        // NoSuchBucketException is caught first because the broader Exception handler below would
        // otherwise absorb it and produce the generic message.
        try {
            s3Client.headBucket(HeadBucketRequest.builder().bucket(bucketName).build());
        } catch (NoSuchBucketException e) {
            throw new PreflightCheckException(StringUtils.f("S3 bucket <%s> does not exist.", bucketName));
        } catch (Exception e) {
            throw new PreflightCheckException(StringUtils.f("Unable to check S3 for existence of bucket <%s>: %s.", bucketName, e.getLocalizedMessage()));
        }
    }
}
