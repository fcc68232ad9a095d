/*
 * Feeds BatchSender one message larger than its one-kilobyte limit. It checks that the message is
 * dropped without any send attempt, and that its journal offset is still committed so the journal
 * can move past it. The sending supplier throws AssertionError, so a request reaching the network
 * step fails the test.
 */
package org.zennoren.forwarder.grpc.messaging;

import com.codahale.metrics.MetricRegistry;
import com.github.joschi.jadconfig.util.Duration;
import com.github.joschi.jadconfig.util.Size;

import de.huxhorn.sulky.ulid.ULID;

import java.nio.file.Files;

import org.graylog2.plugin.Message;
import org.graylog2.plugin.system.NodeId;
import org.graylog2.shared.bindings.providers.ObjectMapperProvider;
import org.graylog2.shared.journal.Journal;
import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.zennoren.forwarder.grpc.ForwarderMessagePayloadConverter;
import org.zennoren.forwarder.grpc.ForwarderMessageRequestFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BatchSenderTest {
    @Test
    void oversizedMessageIsDroppedAndItsOffsetCommittedWithoutSending() throws Exception {
        final Journal journal = new Journal(Files.createTempDirectory("journal"));
        // BatchSender calls this supplier to send; because it throws, a single send attempt fails
        // the test.
        final BatchSender sender = new BatchSender(() -> {
            throw new AssertionError("nothing may be sent");
        }, new ForwarderMessagePayloadConverter(new ObjectMapperProvider().get()),
                new ForwarderMessageRequestFactory(new NodeId("node"), new ULID()), journal, new MetricRegistry(),
                Size.kilobytes(50), Size.kilobytes(1), Duration.seconds(1), 1, Duration.seconds(1));
        // 2000 single-byte characters, above the 1-kilobyte size passed above.
        final Message message = new Message("x".repeat(2000), "source", DateTime.now());
        // The queue id is the journal offset the sender is expected to commit for this message.
        message.setMessageQueueId(7L);

        sender.send(message);

        // Committed even though nothing was sent, so a dropped message does not hold the journal
        // back.
        assertEquals(7, journal.getCommittedOffset());
    }
}
