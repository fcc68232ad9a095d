/*
 * Adds a bearer authorization header, built from the configured token, to the metadata of each
 * gRPC call these credentials are attached to.
 */
package org.zennoren.forwarder.grpc;

import io.grpc.CallCredentials;
import io.grpc.Metadata;

import java.util.concurrent.Executor;

/**
 * Sends the forwarder's API token with every call, as "authorization: Bearer <token>".
 */
public class ForwarderCallCredentials extends CallCredentials {
    static final Metadata.Key<String> AUTHORIZATION = Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER);

    private final String apiToken;

    public ForwarderCallCredentials(String apiToken) {
        this.apiToken = apiToken;
    }

    @Override
    public void applyRequestMetadata(RequestInfo requestInfo, Executor appExecutor, MetadataApplier applier) {
        final Metadata headers = new Metadata();
        // The header is applied right away on the calling thread, and appExecutor is left unused.
        headers.put(AUTHORIZATION, "Bearer " + apiToken);
        applier.apply(headers);
    }
}
