/*
 * Sends forwarder message requests upstream over a blocking gRPC stub, retrying on any exception
 * with jittered exponential backoff, and reports its own health. The constructor opens a channel
 * through GrpcChannelFactory, attaches API-token call credentials and optional gzip compression to
 * the stub, builds the retryer and registers the instance with UpstreamHealthCheck. The retry
 * listener records after each attempt whether it failed, and isHealthy combines that flag with the
 * channel's connectivity state. Each attempt gets its own deadline of one call timeout.
 */
package org.zennoren.forwarder.grpc.messaging;

import com.github.joschi.jadconfig.util.Duration;
import com.github.rholder.retry.Attempt;
import com.github.rholder.retry.RetryListener;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.WaitStrategies;
import com.google.common.base.Preconditions;

import io.grpc.ConnectivityState;
import io.grpc.Deadline;
import io.grpc.ManagedChannel;
import io.grpc.Status;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.zennoren.forwarder.ForwarderMessageForwardingServiceGrpc;
import org.zennoren.forwarder.ForwarderMessageRequest;
import org.zennoren.forwarder.ForwarderMessageResponse;
import org.zennoren.forwarder.grpc.ForwarderCallCredentials;
import org.zennoren.forwarder.grpc.GrpcChannelFactory;
import org.zennoren.forwarder.grpc.HealthCheckable;
import org.zennoren.forwarder.grpc.UpstreamHealthCheck;
import org.graylog2.shared.utilities.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageForwardingClient implements HealthCheckable {
    private static final Logger log = LoggerFactory.getLogger(MessageForwardingClient.class);

    private final ManagedChannel channel;
    private final ForwarderMessageForwardingServiceGrpc.ForwarderMessageForwardingServiceBlockingStub stub;
    private final Duration callTimeout;
    private final Retryer<ForwarderMessageResponse> retryer;
    /**
     * Written by the retry listener after each attempt and read by isHealthy. It is volatile so a
     * read sees the latest write made on another thread.
     */
    private volatile boolean lastAttemptFailed = false;

    @Inject
    public MessageForwardingClient(@Named("forwarder_server_hostname") String hostname,
                                   @Named("forwarder_message_transmission_port") int port,
                                   @Named("forwarder_grpc_enable_compression") boolean enableCompression,
                                   @Named("forwarder_grpc_api_token") String apiToken,
                                   @Named("forwarder_grpc_call_timeout") Duration callTimeout,
                                   @Named("forwarder_grpc_max_retry_interval") Duration maxRetryInterval,
                                   @Named("forwarder_grpc_retry_backoff_multiplier") Duration retryBackoffMultiplier,
                                   GrpcChannelFactory channelFactory,
                                   UpstreamHealthCheck upstreamHealthCheck) {
        this.callTimeout = callTimeout;
        this.channel = channelFactory.create(hostname, port);
        this.stub = createStub(enableCompression, apiToken, channel);
        this.retryer = buildRetryer(maxRetryInterval, retryBackoffMultiplier);
        // Every instance registers itself, so each client that BatchSender creates for a sending
        // thread appears in the upstream health check.
        upstreamHealthCheck.register(this);
    }

    public ForwarderMessageResponse send(ForwarderMessageRequest request) throws InterruptedException {
        Preconditions.checkNotNull(request, "Request must not be null!");
        try {
            // A new deadline is computed for each attempt, so every retry gets a full call
            // timeout. With no stop strategy set, the retryer keeps retrying until an attempt
            // succeeds.
            return retryer.call(() -> stub.withDeadline(getDeadline())
                    .forwardMessages(request));
        }
        catch (Exception e) {
            // A retryer failure that happens while the thread's interrupt flag is set is reported
            // as InterruptedException, so callers can handle the interruption. Anything else is
            // wrapped unchecked.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            // We should never get here.
            throw new RuntimeException(e);
        }
    }

    /**
     * BatchSender uses create() through a ThreadLocal, which gives each sending thread its own
     * client and channel.
     */
    public interface Factory {
        MessageForwardingClient create();
    }

    @Override
    public boolean isHealthy() {
        // getState(false) reads the channel state without triggering a connection. The client is
        // healthy only when the channel is not in TRANSIENT_FAILURE and the last attempt
        // succeeded.
        return channel.getState(false) != ConnectivityState.TRANSIENT_FAILURE
                    && !lastAttemptFailed;
    }

    @Override
    public String healthCheckDescriptor() {
        return "Message forwarding";
    }

    private Deadline getDeadline() {
        // The deadline is measured from the moment of the call, not from when the request was
        // first sent.
        return Deadline.after(callTimeout.getQuantity(), callTimeout.getUnit());
    }

    private static ForwarderMessageForwardingServiceGrpc.ForwarderMessageForwardingServiceBlockingStub createStub(
            boolean enableCompression,
            String apiToken,
            ManagedChannel channel) {
        ForwarderMessageForwardingServiceGrpc.ForwarderMessageForwardingServiceBlockingStub stub =
                ForwarderMessageForwardingServiceGrpc.newBlockingStub(channel)
                        .withCallCredentials(new ForwarderCallCredentials(apiToken));

        if (enableCompression) {
            // Gzip compression applies to every request made through this stub.
            stub = stub.withCompression("gzip");
        }

        return stub;
    }

    private Retryer<ForwarderMessageResponse> buildRetryer(Duration maxRetryInterval,
                                                           Duration multiplier) {
        // retryIfException retries on any exception, including every gRPC status error. Each wait
        // sums a random part below one multiplier and an exponential part capped at
        // maxRetryInterval. For example, with a 1 s multiplier and a 30 s cap, no wait exceeds 31
        // s.
        return RetryerBuilder.<ForwarderMessageResponse>newBuilder()
                .retryIfException()
                // Minimum wait time ranges from [0, <random-wait multiplier>),
                // exponentially increasing with number of failed attempts up to maxRetryInterval
                .withWaitStrategy(
                WaitStrategies.join(
                    WaitStrategies.randomWait(multiplier.getQuantity(), multiplier.getUnit()),
                    WaitStrategies.exponentialWait(
                        multiplier.toMilliseconds(),
                        maxRetryInterval.getQuantity(),
                        maxRetryInterval.getUnit())))
                .withRetryListener(new RetryListener() {
                    @Override
                    public <V> void onRetry(Attempt<V> attempt) {
                        if (attempt.hasException()) {
                            // Marks the client unhealthy as soon as any attempt fails and keeps it
                            // so until an attempt succeeds.
                            lastAttemptFailed = true;
                            final Throwable t = attempt.getExceptionCause();
                            final Status status = Status.fromThrowable(t);

                            // Status.fromThrowable yields UNKNOWN when no gRPC status is found in
                            // the exception's cause chain. Those errors are logged with a full
                            // stack trace, and other status errors get a one-line summary with the
                            // stack trace only at debug level.
                            if (status.getCode().equals(Status.UNKNOWN.getCode())) {
                                log.error("An error occurred when attempting to forward messages to Graylog.", t);
                            } else {
                                final Throwable cause = status.getCause();
                                // Empty strings stand in when there is no cause, so the log
                                // message never shows a null cause.
                                final String causeMessage = cause == null ? "" : cause.getMessage();
                                final String rootCause = cause == null ? "" : ExceptionUtils.getRootCauseMessage(cause);
                                final String msg = StringUtils.f("Unable to forward messages to Graylog. " +
                                                "[Code=<%s> Description=<%s> Cause=<%s> RootCause=<%s>]. Retrying (attempt #%s).",
                                        status.getCode(), status.getDescription(), causeMessage, rootCause,
                                        attempt.getAttemptNumber());
                                if (log.isDebugEnabled()) {
                                    log.error(msg, t);

                                } else {
                                    log.error(msg);
                                }
                            }
                        } else {
                            lastAttemptFailed = false;
                            // An attempt number above 1 means this success ended a run of
                            // failures, so the recovery is logged with the time since the first
                            // attempt.
                            if (attempt.getAttemptNumber() > 1) {
                                log.info("Message forwarding succeeded again after retrying for {} ms.",
                                        attempt.getDelaySinceFirstAttempt());
                            }
                        }
                    }
                })
                .build();
    }
}
