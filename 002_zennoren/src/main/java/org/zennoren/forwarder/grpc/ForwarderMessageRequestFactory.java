/*
 * Builds the protobuf request that carries a batch of payloads. Each request gets a fresh ULID as
 * its id, the current payload version, this node's id as sender, and the current time.
 */
package org.zennoren.forwarder.grpc;

import com.google.protobuf.util.Timestamps;

import de.huxhorn.sulky.ulid.ULID;

import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.zennoren.forwarder.ForwarderMessageRequest;
import org.graylog2.plugin.system.NodeId;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a message to be sent via grpc.
 */
@Singleton
public class ForwarderMessageRequestFactory {
    private static final Logger log = LoggerFactory.getLogger(ForwarderMessageRequestFactory.class);
    final private NodeId nodeId;
    private final ULID ulid;

    @Inject
    public ForwarderMessageRequestFactory(final NodeId nodeId,
                                          final ULID ulid) {
        this.nodeId = nodeId;
        this.ulid = ulid;
    }

    /**
     * Payloads are added in list order; an empty list gives a request that holds no payloads.
     */
    public ForwarderMessageRequest create(@Nonnull final List<ForwarderMessageRequest.Payload> payloads ) {
        final ForwarderMessageRequest.Builder builder = ForwarderMessageRequest.newBuilder()
                .setId(ulid.nextULID())
                .setPayloadVersion(PayloadVersion.CURRENT.toString())
                .addAllPayloads(payloads)
                .setSenderId(nodeId.toString())
                .setTimestamp(Timestamps.fromMillis(DateTime.now(DateTimeZone.UTC).getMillis()));
        return builder.build();
    }
}
