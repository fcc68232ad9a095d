package org.zennoren.testing;

import java.net.URI;
import java.util.Set;
import java.util.stream.Collectors;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.domain.StorageMetadata;
import org.jclouds.blobstore.options.ListContainerOptions;

/**
 * An S3 store for the tests: S3Proxy over jclouds' in-memory "transient" blob store, on a free
 * 127.0.0.1 port, checking AWS signatures for the access key "key" and secret "secret".
 */
public final class S3Store implements AutoCloseable {
    private final BlobStoreContext context;
    private final S3Proxy proxy;

    public S3Store(String... buckets) throws Exception {
        context = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class);
        for (String bucket : buckets) {
            context.getBlobStore().createContainerInLocation(null, bucket);
        }
        proxy = S3Proxy.builder()
                .blobStore(context.getBlobStore())
                .endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "key", "secret")
                // the SDK's GetObject sends "x-amz-te", which this S3Proxy refuses unless told to ignore it
                .ignoreUnknownHeaders(true)
                .build();
        proxy.start();
        while (!proxy.getState().equals("STARTED")) {
            Thread.sleep(10);
        }
    }

    public String endpoint() {
        return "http://127.0.0.1:" + proxy.getPort();
    }

    /** The keys of a bucket's objects. */
    public Set<String> keys(String bucket) {
        return context.getBlobStore().list(bucket, ListContainerOptions.Builder.recursive()).stream()
                .map(StorageMetadata::getName)
                .collect(Collectors.toSet());
    }

    @Override
    public void close() throws Exception {
        proxy.stop();
        context.close();
    }
}
