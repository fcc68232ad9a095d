/*
 * Collects serialized messages into payload batches and ships them asynchronously upstream,
 * committing journal offsets once the upstream acknowledges them. send(Message) appends to the
 * current batch under this object's lock. A batch is handed off when its byte total exceeds the
 * configured batch size, or by a scheduled flush once a full flush interval has passed since the
 * last hand-off. A hand-off takes a semaphore permit, blocking the caller while every sending
 * thread is busy, and submits the batch to a fixed pool where each thread uses its own
 * MessageForwardingClient. Each payload's ack id is its journal offset, and the highest
 * acknowledged offset is committed.
 */
package org.zennoren.forwarder.grpc.messaging;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.github.joschi.jadconfig.util.Duration;
import com.github.joschi.jadconfig.util.Size;
import com.google.common.primitives.Longs;
import com.google.common.util.concurrent.AbstractIdleService;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.zennoren.forwarder.ForwarderMessageRequest;
import org.zennoren.forwarder.ForwarderMessageRequest.Payload;
import org.zennoren.forwarder.ForwarderMessageResponse;
import org.zennoren.forwarder.grpc.ForwarderMessagePayloadConverter;
import org.zennoren.forwarder.grpc.ForwarderMessageRequestFactory;
import org.graylog2.plugin.Message;
import org.graylog2.shared.journal.Journal;
import org.graylog2.shared.metrics.MetricUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.codahale.metrics.MetricRegistry.name;

@Singleton
public class BatchSender extends AbstractIdleService {
    private static final Logger log = LoggerFactory.getLogger(BatchSender.class);

    private final ForwarderMessagePayloadConverter payloadConverter;
    private final ForwarderMessageRequestFactory forwarderMessageRequestFactory;
    private final Journal journal;
    private final long maxBatchBytes;
    private final long maxMessageBytes;
    private final Duration flushInterval;
    private final int sendingThreadPoolSize;
    /**
     * currentBatch and currentBatchBytes are read and replaced only inside synchronized(this). A
     * handed-off list is swapped for a fresh one, so nothing appends to it while it is being sent.
     */
    private List<Payload> currentBatch = new ArrayList<>();
    private long currentBatchBytes = 0;
    /**
     * Holds the System.nanoTime of the last hand-off and is written by caller threads and read by
     * the flush thread. The value 0 means nothing has been sent yet, which makes the first
     * scheduled flush run unconditionally.
     */
    private volatile long lastBatchSendTime;
    private final ExecutorService sendingExecutorService;
    private final Duration gracefulShutdownTimeout;
    private final ScheduledExecutorService periodicalExecutorService;
    /**
     * Has as many permits as the pool has threads. Because a permit is released only when its task
     * finishes, submitted but unfinished batches never outnumber the sending threads.
     */
    private final Semaphore sendingSemaphore;

    private final Histogram batchSizeBytesHistogram;
    private final Histogram batchSizeMessagesHistogram;
    private final Meter batchesSentMeter;
    private final Timer messageSerializationTimer;

    /**
     * Each sending thread lazily creates its own client on first use, and that client is reused
     * for every batch the thread sends.
     */
    private final ThreadLocal<MessageForwardingClient> threadLocalClient;

    @Inject
    public BatchSender(MessageForwardingClient.Factory clientFactory,
                       ForwarderMessagePayloadConverter payloadConverter,
                       ForwarderMessageRequestFactory forwarderMessageRequestFactory,
                       Journal journal,
                       MetricRegistry metricRegistry,
                       @Named("forwarder_grpc_message_batch_size") Size batchSize,
                       @Named("forwarder_grpc_max_message_size") Size maxMessageSize,
                       @Named("forwarder_grpc_message_flush_interval") Duration flushInterval,
                       @Named("forwarder_grpc_message_sending_thread_pool_size") int sendingThreadPoolSize,
                       @Named("forwarder_grpc_graceful_shutdown_timeout") Duration gracefulShutdownTimeout) {
        this.payloadConverter = payloadConverter;
        this.forwarderMessageRequestFactory = forwarderMessageRequestFactory;
        this.journal = journal;
        this.maxBatchBytes = batchSize.toBytes();
        this.maxMessageBytes = maxMessageSize.toBytes();
        this.flushInterval = flushInterval;
        this.sendingThreadPoolSize = sendingThreadPoolSize;
        this.gracefulShutdownTimeout = gracefulShutdownTimeout;
        this.sendingSemaphore = new Semaphore(sendingThreadPoolSize);


        this.sendingExecutorService = Executors.newFixedThreadPool(
                sendingThreadPoolSize,
                new ThreadFactoryBuilder().setNameFormat("message-batch-sender-%d").build());
        this.periodicalExecutorService = Executors.newSingleThreadScheduledExecutor(
                new ThreadFactoryBuilder().setNameFormat("message-batch-flush-%d").build());

        this.threadLocalClient = ThreadLocal.withInitial(clientFactory::create);

        MetricUtils.safelyRegister(metricRegistry,
                name(BatchSender.class, "sendingThreads", "max"),
                (Gauge<Integer>) () -> sendingThreadPoolSize);
        MetricUtils.safelyRegister(metricRegistry,
                name(BatchSender.class, "sendingThreads", "busy"),
                (Gauge<Integer>) () -> sendingThreadPoolSize - sendingSemaphore.availablePermits());

        this.batchSizeBytesHistogram = metricRegistry.histogram(
                name(BatchSender.class, "batchSize", "bytes"));
        this.batchSizeMessagesHistogram = metricRegistry.histogram(
                name(BatchSender.class, "batchSize", "messages"));
        this.batchesSentMeter = metricRegistry.meter(
                name(BatchSender.class, "batchesSent"));

        this.messageSerializationTimer = metricRegistry.timer(
                name(BatchSender.class, "messageSerializationTime"));
    }

    @Override
    protected void startUp() {
        // Send messages if flush interval has passed
        periodicalExecutorService.scheduleWithFixedDelay(
                this::sendIfDue,
                flushInterval.getQuantity(),
                flushInterval.getQuantity(),
                flushInterval.getUnit());
    }

    @Override
    protected void shutDown() throws Exception {
        // The flush scheduler is stopped first so no new periodic hand-offs start. Batch tasks
        // already submitted to the sending pool may still finish within the graceful timeout.
        periodicalExecutorService.shutdown();
        sendingExecutorService.shutdown();

        // Block until termination time expired or send ongoing batches
        if (!sendingExecutorService.awaitTermination(
                gracefulShutdownTimeout.getQuantity(),
                gracefulShutdownTimeout.getUnit())) {
            log.warn("Failed to gracefully terminate batch sender within {} {}. " +
                               "Forcefully terminating now.",
                    gracefulShutdownTimeout.getQuantity(),
                    gracefulShutdownTimeout.getUnit());
            // shutdownNow interrupts batches still in flight. dispatchBatch catches that
            // interruption, so the offsets of those batches are not committed.
            sendingExecutorService.shutdownNow();
        }
    }

    public void send(@Nonnull Message message) throws Exception {
        final byte[] data;
        try (final Timer.Context ignored = messageSerializationTimer.time()) {
            data = payloadConverter.toPayload(message);
        }
        // The message queue id serves as the journal offset and becomes the payload's ack id.
        final Payload payload = toPayload(data, (long)message.getMessageQueueId());

        List<Payload> batchToSend = null;

        // A single message larger than the per-message limit is dropped. Its offset is still
        // committed so the journal does not keep it.
        if (data.length > maxMessageBytes) {
            log.error("Message with size [{} bytes] from input <{}> exceeds size limit of [{} bytes]. " +
                            "Message will be discarded.",
                    data.length, message.getSourceInputId(), maxMessageBytes);
            journal.markJournalOffsetCommitted((long)message.getMessageQueueId());
            return;
        }

        synchronized (this) {
            currentBatch.add(payload);
            currentBatchBytes += data.length;

            // The check runs after the message is added, so a batch can exceed the limit by up to
            // one message. For example, with a 1000-byte limit, 900 bytes already batched and a
            // 200-byte message, a 1100-byte batch is handed off.
            if (currentBatchBytes > maxBatchBytes) {
                batchToSend = currentBatch;

                batchSizeBytesHistogram.update(currentBatchBytes);
                batchSizeMessagesHistogram.update(currentBatch.size());

                currentBatch = new ArrayList<>();
                currentBatchBytes = 0L;
            }
        }

        // The hand-off happens outside the lock. A caller blocked on the semaphore therefore does
        // not stop other threads from appending or the flush thread from checking.
        if (batchToSend != null) {
            send(batchToSend);
        }
    }

    private void sendIfDue() {
        // The flush is skipped while the last hand-off, from either path, is younger than the
        // flush interval. For example, with a 1 s interval and a hand-off 400 ms ago, this check
        // returns without sending.
        if (lastBatchSendTime != 0
                && flushInterval.toNanoseconds() > (System.nanoTime() - lastBatchSendTime)) {
            return;
        }

        final List<Payload> batchToSend;
        synchronized (this) {
            if (currentBatch.isEmpty()) {
                return;
            }
            batchToSend = currentBatch;

            batchSizeBytesHistogram.update(currentBatchBytes);
            batchSizeMessagesHistogram.update(currentBatch.size());

            currentBatch = new ArrayList<>();
            currentBatchBytes = 0L;
        }
        try {
            send(batchToSend);
        } catch (InterruptedException e) {
            // This runs on the scheduler thread, so the interrupt flag is restored there and the
            // batch that was taken out is not sent.
            Thread.currentThread().interrupt();
        }
    }

    private Payload toPayload(byte[] data, long journalOffset) {
        return Payload.newBuilder()
                .setData(ByteString.copyFrom(data))
                .setAckId(ByteString.copyFrom(Longs.toByteArray(journalOffset)))
                .build();
    }

    private void send(List<Payload> batch) throws InterruptedException {
        // The time is recorded before waiting for a permit, so it marks when the hand-off began
        // rather than when the batch was submitted.
        lastBatchSendTime = System.nanoTime();
        // Blocks the caller while every sending thread is busy, which pushes back on send(Message)
        // and on the flush thread.
        sendingSemaphore.acquire();
        log.trace("Submitting batch for sending. Currently sending {} batch(es) concurrently.",
                sendingThreadPoolSize - sendingSemaphore.availablePermits());
        sendingExecutorService.submit(() -> {
            try {
                dispatchBatch(batch);
            } catch (RuntimeException e) {
                log.error("Failed to send batch of {} message(s).", batch.size(), e);
            } finally {
                sendingSemaphore.release();
                // Marked in finally, so the meter counts batches that failed as well as batches
                // that were acknowledged.
                batchesSentMeter.mark();
            }
        });
    }

    private void dispatchBatch(List<Payload> batch) {
        ForwarderMessageRequest request = forwarderMessageRequestFactory.create(batch);
        if (log.isTraceEnabled()) {
            logBatch(request);
        }
        try {
            // The client retries internally, so this returns only after the upstream answers or
            // the thread is interrupted.
            ForwarderMessageResponse response = threadLocalClient.get().send(request);
            // Only the highest acknowledged offset is passed to the journal. A response with no
            // ack ids commits nothing.
            response.getAckIdsList()
                    .stream()
                    .map(ackId -> Longs.fromByteArray(ackId.toByteArray()))
                    .max(Long::compare)
                    .ifPresent(journal::markJournalOffsetCommitted);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void logBatch(ForwarderMessageRequest request) {
        // Used only when trace logging is on; it decodes and sorts the batch's offsets for the log
        // line.
        List<Long> ackIds = request.getPayloadsList()
                .stream()
                .map(Payload::getAckId)
                .map(ackId -> Longs.fromByteArray(ackId.toByteArray()))
                .sorted()
                .collect(Collectors.toList());
        log.trace("Sending batch with request ID [{}] and ackIDs {}", request.getId(), ackIds);
    }
}
