/*
 * For each message, finds the enabled archiving configs that cover any of its streams, serializes
 * the message once, and sends one Kafka record per matching config to a single topic, keyed by the
 * message id. Batch writes queue every message and then flush the producer once. The running flag
 * lets stop close the producer only on its first call.
 */
package org.zennoren.plugins.storage.server.output;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.zennoren.plugins.archive.indexer.IndexDocument;
import org.zennoren.plugins.storage.common.kafka.Headers;
import org.zennoren.plugins.storage.server.rest.InstantArchivingConfiguration;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.outputs.MessageOutput;

/**
 * Sends every message of an archived stream to the archiver's Kafka topic, once per enabled
 * archiving config that covers one of its streams. The record value is the message as an archived
 * index document (JSON); the headers name the archive, the message and its streams.
 */
public class ArchiverMessageOutput implements MessageOutput {
    private final String topic;
    private final Producer<String, byte[]> producer;
    private final EnabledArchivingConfigService enabledArchivingConfigService;
    private final ObjectMapper objectMapper;
    /**
     * Starts as true; stop flips it once, and isRunning reports it.
     */
    private final AtomicBoolean running = new AtomicBoolean(true);

    @Inject
    public ArchiverMessageOutput(KafkaArchiverOutputConfiguration configuration,
                                 EnabledArchivingConfigService enabledArchivingConfigService,
                                 ObjectMapper objectMapper) {
        // Construction fails when the topic setting is absent. The producer is built from the same
        // configuration object.
        this(configuration.getKafkaTopic().orElseThrow(() -> new IllegalStateException("instant_archiving_kafka_topic is not set")),
                new KafkaProducer<>(configuration.builderWithProducer().build()), enabledArchivingConfigService, objectMapper);
    }

    /**
     * Lets callers supply the topic and producer directly, for example a mock producer in tests.
     * The injected constructor delegates here.
     */
    @VisibleForTesting
    ArchiverMessageOutput(String topic, Producer<String, byte[]> producer,
                          EnabledArchivingConfigService enabledArchivingConfigService, ObjectMapper objectMapper) {
        this.topic = topic;
        this.producer = producer;
        this.enabledArchivingConfigService = enabledArchivingConfigService;
        this.objectMapper = objectMapper;
    }

    @Override
    public void write(Message message) throws Exception {
        final List<String> streamIds = message.getStreamIds();
        // The service filters out configs that cover none of the streams. A message on no archived
        // stream returns before it is serialized.
        final List<InstantArchivingConfiguration> configs = enabledArchivingConfigService.getEnabledConfigsForStreams(streamIds);
        if (configs.isEmpty()) {
            return;
        }
        // Serialized once, and the same byte array is shared by every record, because only the
        // headers differ between configs.
        final byte[] value = toValue(message);
        for (InstantArchivingConfiguration config : configs) {
            // Every config uses the same key, so the default partitioner sends all copies of a
            // message to the same partition. The headers tell the copies apart.
            final ProducerRecord<String, byte[]> record = new ProducerRecord<>(topic, message.getId(), value);
            // Headers are UTF-8 bytes. The stream ids are all of the message's streams joined by
            // commas, not only this config's; for example, streams a and b give "a,b". The
            // timestamp is epoch milliseconds as decimal text.
            record.headers()
                    .add(Headers.ARCHIVE_NAME, bytes(config.archiveName()))
                    .add(Headers.ARCHIVE_CONFIG_ID, bytes(config.id()))
                    .add(Headers.MESSAGE_ID, bytes(message.getId()))
                    .add(Headers.STREAM_IDS, bytes(String.join(",", streamIds)))
                    .add(Headers.MESSAGE_TIMESTAMP, bytes(String.valueOf(message.getTimestamp().getMillis())));
            // Asynchronous: the record may still be buffered when this method returns. Only the
            // list variant flushes.
            producer.send(record);
        }
    }

    @Override
    public void write(List<Message> messages) throws Exception {
        for (Message message : messages) {
            write(message);
        }
        // Blocks until every record queued by the loop above has been sent or has failed.
        producer.flush();
    }

    private byte[] toValue(Message message) throws JsonProcessingException {
        // Wraps the message id and the message's Elasticsearch-style field map in an IndexDocument
        // and writes it as JSON bytes. The first constructor argument is null.
        return objectMapper.writeValueAsBytes(new IndexDocument(null, message.getId(), message.toElasticSearchObject(objectMapper, null)));
    }

    private static byte[] bytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public boolean isRunning() {
        return running.get();
    }

    @Override
    public void stop() {
        // compareAndSet makes stop idempotent: only the first call closes the producer, even when
        // calls race.
        if (running.compareAndSet(true, false)) {
            producer.close();
        }
    }
}
