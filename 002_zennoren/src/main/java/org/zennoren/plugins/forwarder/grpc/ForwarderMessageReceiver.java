package org.zennoren.plugins.forwarder.grpc;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.io.IOException;

import javax.inject.Inject;

import org.graylog2.plugin.Message;
import org.graylog2.shared.buffers.ProcessBuffer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.forwarder.ForwarderMessageForwardingServiceGrpc;
import org.zennoren.forwarder.ForwarderMessageRequest;
import org.zennoren.forwarder.ForwarderMessageResponse;
import org.zennoren.forwarder.grpc.ForwarderMessagePayloadConverter;

/**
 * Receives the message batches of the forwarders: each payload is decoded, handed to the message path and
 * acknowledged with its ack id. A payload that cannot be decoded is logged, dropped and acknowledged, since sending it
 * again cannot help; a payload version this server does not know refuses the whole batch with INVALID_ARGUMENT.
 */
public class ForwarderMessageReceiver extends ForwarderMessageForwardingServiceGrpc.ForwarderMessageForwardingServiceImplBase {
    private static final Logger LOG = LoggerFactory.getLogger(ForwarderMessageReceiver.class);

    private final ForwarderMessagePayloadConverter payloadConverter;
    private final ProcessBuffer processBuffer;

    @Inject
    public ForwarderMessageReceiver(ForwarderMessagePayloadConverter payloadConverter, ProcessBuffer processBuffer) {
        this.payloadConverter = payloadConverter;
        this.processBuffer = processBuffer;
    }

    @Override
    public void forwardMessages(ForwarderMessageRequest request, StreamObserver<ForwarderMessageResponse> responseObserver) {
        final ForwarderMessageResponse.Builder response = ForwarderMessageResponse.newBuilder();
        for (ForwarderMessageRequest.Payload payload : request.getPayloadsList()) {
            final Message message;
            try {
                message = payloadConverter.fromPayload(payload.getData().toByteArray(), request.getPayloadVersion());
            } catch (IllegalArgumentException e) {
                responseObserver.onError(Status.INVALID_ARGUMENT.withDescription(e.getMessage()).asRuntimeException());
                return;
            } catch (IOException e) {
                LOG.error("Dropping a message of forwarder <{}> that cannot be decoded: {}", request.getSenderId(), e.getMessage());
                response.addAckIds(payload.getAckId());
                continue;
            }
            processBuffer.insert(message);
            response.addAckIds(payload.getAckId());
        }
        responseObserver.onNext(response.build());
        responseObserver.onCompleted();
    }
}
