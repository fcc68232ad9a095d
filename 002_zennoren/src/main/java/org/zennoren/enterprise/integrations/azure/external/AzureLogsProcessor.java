/*
 * start builds the consumer client from the input's configuration and submits one readPartition
 * loop per partition. The loops share the client, the positions map and the running flag.
 * handleEvent splits each event body into raw messages for the input. stop clears the flag,
 * interrupts the loops and closes the client. start and stop are synchronized, and each does
 * nothing when the processor is already in the state it would reach.
 */
package org.zennoren.enterprise.integrations.azure.external;

import com.azure.core.amqp.AmqpTransportType;
import com.azure.core.amqp.ProxyAuthenticationType;
import com.azure.core.amqp.ProxyOptions;
import com.azure.messaging.eventhubs.EventHubClientBuilder;
import com.azure.messaging.eventhubs.EventHubConsumerClient;
import com.azure.messaging.eventhubs.models.EventPosition;
import com.azure.messaging.eventhubs.models.PartitionEvent;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.assistedinject.Assisted;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.graylog2.plugin.InputFailureRecorder;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.journal.RawMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.zennoren.enterprise.integrations.azure.AzureLogsInput.CK_CONNECTION_STRING;
import static org.zennoren.enterprise.integrations.azure.AzureLogsInput.CK_CONSUMER_GROUP;
import static org.zennoren.enterprise.integrations.azure.AzureLogsInput.CK_ENABLE_PROXY;
import static org.zennoren.enterprise.integrations.azure.AzureLogsInput.CK_EVENT_HUB_NAME;
import static org.zennoren.enterprise.integrations.azure.AzureLogsInput.CK_MAXIMUM_BATCH_SIZE;
import static org.zennoren.enterprise.integrations.azure.AzureLogsInput.CK_MAXIMUM_WAIT_TIME;
import static org.zennoren.enterprise.integrations.azure.AzureLogsInput.CK_PROXY_OPTIONS;

/**
 * Receives the Event Hub's events, one reader per partition, in batches of up to the configured
 * size, waiting up to the configured minutes per batch. Each event's "records" entries (or the
 * event itself when it has none) go to the input as raw messages. The position reached in each
 * partition is kept, so a restart after throttling resumes after the last event read; a new
 * processor starts at the newest events.
 */
public class AzureLogsProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(AzureLogsProcessor.class);

    private final MessageInput input;
    private final InputFailureRecorder failureRecorder;
    private final ObjectMapper objectMapper;
    private final Configuration configuration;
    /**
     * Keyed by partition id, and each loop writes only its own key. stop does not clear the map,
     * so a later start on the same instance reuses the stored positions.
     */
    private final Map<String, EventPosition> positions = new ConcurrentHashMap<>();
    /**
     * Volatile because the loop threads read it while stop writes it from another thread.
     */
    private volatile boolean running;
    private EventHubConsumerClient client;
    private ExecutorService executor;

    public interface Factory {
        AzureLogsProcessor create(MessageInput input, InputFailureRecorder inputFailureRecorder);
    }

    @Inject
    public AzureLogsProcessor(@Assisted MessageInput input, @Assisted InputFailureRecorder failureRecorder, ObjectMapper objectMapper) {
        this.input = input;
        this.failureRecorder = failureRecorder;
        this.objectMapper = objectMapper;
        this.configuration = input.getConfiguration();
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        final EventHubClientBuilder builder = new EventHubClientBuilder()
                .connectionString(configuration.getString(CK_CONNECTION_STRING), configuration.getString(CK_EVENT_HUB_NAME))
                .consumerGroup(configuration.getString(CK_CONSUMER_GROUP));
        final String proxy = configuration.getString(CK_PROXY_OPTIONS, "");
        // A proxy is used only when it is enabled and a non-blank URI is given. The Event Hubs
        // client supports a proxy only over AMQP web sockets, hence the transport switch. Only the
        // URI's host and port are used; a URI without an explicit port gives -1, which
        // InetSocketAddress rejects.
        if (configuration.getBoolean(CK_ENABLE_PROXY, false) && !proxy.isBlank()) {
            final URI proxyUri = URI.create(proxy);
            builder.transportType(AmqpTransportType.AMQP_WEB_SOCKETS)
                    .proxyOptions(new ProxyOptions(ProxyAuthenticationType.NONE,
                            new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyUri.getHost(), proxyUri.getPort())), null, null));
        }
        client = builder.buildConsumerClient();
        // Set before the loops are submitted, so each readPartition sees true on its first check.
        running = true;
        executor = Executors.newCachedThreadPool(new ThreadFactoryBuilder().setDaemon(true).setNameFormat("azure-event-hubs-%d").build());
        for (String partitionId : client.getPartitionIds()) {
            // Each partition gets a task that loops until stopped, and the cached pool adds a
            // thread for each one, so all partitions are read in parallel.
            executor.submit(() -> readPartition(partitionId));
        }
    }

    private void readPartition(String partitionId) {
        final int batchSize = configuration.getInt(CK_MAXIMUM_BATCH_SIZE, 100);
        // A missing setting gives 3 minutes, and values below 1 are raised to 1, so a configured 0
        // waits one minute per batch.
        final Duration waitTime = Duration.ofMinutes(Math.max(1, configuration.getInt(CK_MAXIMUM_WAIT_TIME, 3)));
        while (running) {
            try {
                // On a partition's first pass, the position is set from its last enqueued sequence
                // number, so only events enqueued later are read. Later passes keep the stored
                // value.
                positions.computeIfAbsent(partitionId, id -> EventPosition.fromSequenceNumber(
                        client.getPartitionProperties(id).getLastEnqueuedSequenceNumber()));
                for (PartitionEvent event : client.receiveFromPartition(partitionId, batchSize,
                        positions.getOrDefault(partitionId, EventPosition.latest()), waitTime)) {
                    handleEvent(event.getData().getBody());
                    // The position is updated per event rather than per batch, so an exception
                    // mid-batch leaves it at the last event already handed to the input.
                    positions.put(partitionId, EventPosition.fromSequenceNumber(event.getData().getSequenceNumber()));
                }
                // Reached once per batch, including an empty batch returned when the wait time
                // runs out, so a partition that recovers clears its failing state.
                failureRecorder.setRunning();
            } catch (RuntimeException e) {
                // Once stop has cleared the flag, exceptions from the interrupted threads and the
                // closed client are not reported. While running, the loop tries the next batch
                // straight away.
                if (running) {
                    failureRecorder.setFailing(getClass(), "Failed to receive events from partition " + partitionId, e);
                }
            }
        }
    }

    /** One raw message per entry of the event's "records" array, or the whole event. */
    public void handleEvent(byte[] body) {
        JsonNode records = null;
        try {
            // path gives a missing node when there is no "records" key, and Jackson reports parse
            // errors as IOException, so in both cases the body is passed on unchanged.
            records = objectMapper.readTree(body).path("records");
        } catch (IOException e) {
            LOG.debug("Event body is not JSON; passing it on as it is.");
        }
        if (records != null && records.isArray()) {
            for (JsonNode record : records) {
                // Each record is written back out as compact JSON text, so
                // {"records":[{...},{...}]} becomes two raw messages.
                input.processRawMessage(new RawMessage(record.toString().getBytes(StandardCharsets.UTF_8)));
            }
        } else {
            input.processRawMessage(new RawMessage(body));
        }
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        // Cleared first so the loops end and their catch blocks stay silent while the pool is
        // interrupted and the client closed.
        running = false;
        executor.shutdownNow();
        client.close();
    }
}
