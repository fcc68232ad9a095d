/*
 * gRPC client interceptor that keeps two Dropwizard metrics per full method name: an invocation
 * meter and an execution timer. interceptCall gets both from the registry and wraps the real call.
 * start() marks the meter and opens a timer context, and the wrapping listener stops that context
 * in onClose. The measured time therefore runs from start to close, whatever status the call ends
 * with.
 */
package org.zennoren.forwarder.grpc;

import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.ForwardingClientCallListener;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;

import javax.inject.Inject;

public class ClientMetricsInterceptor implements ClientInterceptor {

    private final MetricRegistry metricRegistry;

    @Inject
    public ClientMetricsInterceptor(MetricRegistry metricRegistry) {
        this.metricRegistry = metricRegistry;
    }

    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions, Channel next) {
        final String methodName = method.getFullMethodName();
        // MetricRegistry.name joins the parts with dots, giving names such as
        // "org.zennoren.forwarder.grpc.ClientMetricsInterceptor.method.<full method
        // name>.executionTime"; because timer() and meter() return the metric already registered
        // under a name, all calls to one method share it.
        final Timer timer = metricRegistry.timer(MetricRegistry.name(ClientMetricsInterceptor.class, "method", methodName, "executionTime"));
        final Meter meter = metricRegistry.meter(MetricRegistry.name(ClientMetricsInterceptor.class, "method", methodName, "invocations"));
        return new MonitoringClientCall<>(next.newCall(method, callOptions), timer, meter);
    }

    private static class MonitoringClientCall<ReqT, RespT> extends ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT> {

        private final Timer timer;
        private final Meter meter;

        protected MonitoringClientCall(ClientCall<ReqT, RespT> delegate, Timer timer, Meter meter) {
            super(delegate);
            this.timer = timer;
            this.meter = meter;
        }

        @Override
        public void start(Listener<RespT> responseListener, Metadata headers) {
            // The meter is marked only when a call is started, so a call object that is never
            // started is not counted.
            meter.mark();
            super.start(new MonitoringClientCallListener<>(responseListener, timer.time()), headers);
        }
    }

    private static class MonitoringClientCallListener<RespT> extends ForwardingClientCallListener.SimpleForwardingClientCallListener<RespT> {

        private final Timer.Context time;

        protected MonitoringClientCallListener(ClientCall.Listener<RespT> delegate, Timer.Context time) {
            super(delegate);
            this.time = time;
        }

        @Override
        public void onClose(Status status, Metadata trailers) {
            // The timer stops before the delegate's onClose runs, so the time the application
            // spends handling the close is not counted.
            time.stop();
            super.onClose(status, trailers);
        }
    }
}
