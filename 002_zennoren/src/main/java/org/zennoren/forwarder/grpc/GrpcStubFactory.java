package org.zennoren.forwarder.grpc;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.zennoren.forwarder.ControlServiceGrpc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class GrpcStubFactory {
    private static final Logger LOG = LoggerFactory.getLogger(GrpcStubFactory.class);
    private String apiToken;
    private GrpcChannelFactory channelFactory;

    @Inject
    public GrpcStubFactory(@Named("forwarder_grpc_api_token") String apiToken, GrpcChannelFactory channelFactory) {
        this.apiToken = apiToken;
        this.channelFactory = channelFactory;
    }

    /**
     * Creates a stub that is authenticated with the API token.
     * @param hostname the host to connect to
     * @param portNumber the port to connect to
     * @return a blocking stub for the control service
     */
    public ControlServiceGrpc.ControlServiceBlockingStub create(final String hostname, final int portNumber) {
        LOG.debug("Building GRPC stub.");
        return ControlServiceGrpc.newBlockingStub(channelFactory.create(hostname, portNumber))
                .withCallCredentials(new ForwarderCallCredentials(apiToken));
    }
}
