/*
 * Wraps the blocking ControlService stub for the state report call, creating the stub once in the
 * constructor against the configured server host and configuration port.
 */
package org.zennoren.forwarder.grpc.control;

import com.github.joschi.jadconfig.util.Duration;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.zennoren.forwarder.ControlServiceGrpc;
import org.zennoren.forwarder.StateReportRequest;
import org.zennoren.forwarder.StateReportResponse;
import org.zennoren.forwarder.grpc.GrpcStubFactory;

/**
 * Calls the upstream control service on the configuration port, one deadline of the call timeout per call.
 */
@Singleton
public class ControlClient {
    private final ControlServiceGrpc.ControlServiceBlockingStub stub;
    private final Duration callTimeout;

    @Inject
    public ControlClient(GrpcStubFactory stubFactory,
                         @Named("forwarder_server_hostname") String hostname,
                         @Named("forwarder_configuration_port") int port,
                         @Named("forwarder_grpc_call_timeout") Duration callTimeout) {
        this.stub = stubFactory.create(hostname, port);
        this.callTimeout = callTimeout;
    }

    public StateReportResponse reportState(StateReportRequest request) {
        // withDeadlineAfter returns a new stub, so each call's deadline is counted from the moment
        // of that call, and the shared stub keeps none. A call that runs past the timeout fails
        // with a gRPC DEADLINE_EXCEEDED status.
        return stub.withDeadlineAfter(callTimeout.getQuantity(), callTimeout.getUnit()).reportState(request);
    }
}
