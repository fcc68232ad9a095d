/*
 * Wraps one S3 client built from the backend settings and offers the bucket operations the archive
 * backend needs: listing, existence check, bucket creation, upload, download and batch delete. The
 * client is built once in the constructor, with credentials, region and endpoint fixed for its
 * lifetime.
 */
package org.zennoren.plugins.archive.backends.s3;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3ClientBuilder;
import software.amazon.awssdk.services.s3.model.Delete;
import software.amazon.awssdk.services.s3.model.NoSuchBucketException;
import software.amazon.awssdk.services.s3.model.NoSuchKeyException;
import software.amazon.awssdk.services.s3.model.ObjectIdentifier;
import software.amazon.awssdk.services.s3.model.S3Exception;
import software.amazon.awssdk.services.s3.model.S3Object;
import software.amazon.awssdk.services.sts.StsClient;
import software.amazon.awssdk.services.sts.auth.StsAssumeRoleCredentialsProvider;

/**
 * The S3 calls of the S3 archive backend, on one bucket. Without an access key id the SDK's
 * default credentials are used; with an assume-role ARN, these credentials assume that role for
 * the S3 calls; without a region, us-east-1. An endpoint URI (e.g. an S3
 * compatible store) is addressed path-style.
 */
public class S3BackendClient {
    private final S3BackendSettings settings;
    private final S3Client client;

    public S3BackendClient(S3BackendSettings settings) {
        this.settings = settings;
        // The STS client for an assumed role uses this same region.
        final Region region = Region.of(settings.awsRegion().orElse("us-east-1"));
        final S3ClientBuilder builder = S3Client.builder()
                .region(region)
                .credentialsProvider(settings.awsAssumeRoleArn().isPresent() ? assumedRole(settings, region) : credentials(settings));
        // Path-style addressing puts the bucket in the URL path instead of the host name, which
        // custom endpoints commonly need.
        settings.endpointUri().ifPresent(uri -> builder.endpointOverride(uri).forcePathStyle(true));
        this.client = builder.build();
    }

    private static AwsCredentialsProvider credentials(S3BackendSettings settings) {
        // Static keys take priority over the SDK default chain whenever an access key id is set.
        if (settings.awsAccessKeyId().isPresent()) {
            return StaticCredentialsProvider.create(AwsBasicCredentials.create(settings.awsAccessKeyId().get(),
                    settings.awsSecretAccessKey().orElse("")));
        }
        return DefaultCredentialsProvider.create();
    }

    private static AwsCredentialsProvider assumedRole(S3BackendSettings settings, Region region) {
        final StsClient sts = StsClient.builder().region(region)
                .credentialsProvider(credentials(settings)).build();
        return StsAssumeRoleCredentialsProvider.builder().stsClient(sts)
                .refreshRequest(r -> r.roleArn(settings.awsAssumeRoleArn().get()).roleSessionName("archive-backend")).build();
    }

    /** Uploads are single requests, so a stopped archive leaves no unfinished uploads behind. */
    public void cleanup() {
    }

    public List<S3Object> listObjects() {
        final List<S3Object> objects = new ArrayList<>();
        // The paginator fetches every page, so the whole bucket is listed into memory with no
        // prefix filter.
        client.listObjectsV2Paginator(b -> b.bucket(settings.bucket())).contents().forEach(objects::add);
        return objects;
    }

    public boolean doesFileExist(String key) {
        try {
            // HEAD reads only metadata; a missing key or bucket gives false.
            client.headObject(b -> b.bucket(settings.bucket()).key(key));
            return true;
        } catch (NoSuchKeyException | NoSuchBucketException e) {
            return false;
        } catch (S3Exception e) {
            // A HEAD error response has no body, so a 404 can arrive as a plain S3Exception; any
            // other status is rethrown.
            if (e.statusCode() == 404) {
                return false;
            }
            throw e;
        }
    }

    public void createBucket() {
        try {
            // Creates the bucket only when HEAD reports it missing; other errors, such as denied
            // access, propagate.
            client.headBucket(b -> b.bucket(settings.bucket()));
        } catch (NoSuchBucketException e) {
            client.createBucket(b -> b.bucket(settings.bucket()));
        }
    }

    public void uploadFile(File file, String key) {
        client.putObject(b -> b.bucket(settings.bucket()).key(key), RequestBody.fromFile(file));
    }

    public InputStream openRemoteFile(String key) {
        // The returned stream holds an open HTTP connection, so the caller must close it.
        return client.getObject(b -> b.bucket(settings.bucket()).key(key));
    }

    public void deleteObjects(Set<String> keys) {
        final List<ObjectIdentifier> ids = keys.stream().map(k -> ObjectIdentifier.builder().key(k).build()).toList();
        // S3 accepts at most 1000 keys per DeleteObjects request, so keys are sent in chunks: 2500
        // keys make requests for 0–999, 1000–1999 and 2000–2499, and an empty set sends none.
        for (int i = 0; i < ids.size(); i += 1000) {
            final List<ObjectIdentifier> chunk = ids.subList(i, Math.min(ids.size(), i + 1000));
            client.deleteObjects(b -> b.bucket(settings.bucket()).delete(Delete.builder().objects(chunk).build()));
        }
    }
}
