package org.zennoren.plugins.storage.common.iceberg;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import java.net.URI;

import javax.inject.Singleton;

import org.zennoren.plugins.storage.common.metrics.IcebergS3MetricsPublisher;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3ClientBuilder;

/**
 * The S3 client for the Iceberg files. A configured endpoint is used with path-style bucket
 * addresses; with both keys set they are the credentials, else the SDK's default chain applies.
 * Request metrics go to the metrics registry.
 */
public class IcebergS3Module extends AbstractModule {
    @Provides
    @Singleton
    S3Client s3Client(IcebergConfiguration configuration, IcebergS3MetricsPublisher metricsPublisher) {
        final S3ClientBuilder builder = S3Client.builder()
                .region(Region.of(configuration.awsRegion().orElseThrow()))
                .overrideConfiguration(override -> override.addMetricPublisher(metricsPublisher));
        configuration.s3Endpoint().ifPresent(endpoint -> builder.endpointOverride(URI.create(endpoint)).forcePathStyle(true));
        if (configuration.s3AccessKeyId().isPresent() && configuration.s3SecretAccessKey().isPresent()) {
            builder.credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create(
                    configuration.s3AccessKeyId().get(), configuration.s3SecretAccessKey().get())));
        }
        return builder.build();
    }
}
