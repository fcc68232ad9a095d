/*
 * Before archiving starts, sends a canary record to the configured Kafka topic and waits for the
 * broker to acknowledge it, retrying until that succeeds or the configured attempt limit is
 * reached. Topic and producer properties are set once in the constructor, and each runCheck call
 * opens its own producer and closes it afterwards. Any failure that outlasts the retries is
 * wrapped in a PreflightCheckException.
 */
package org.zennoren.plugins.storage.server;

import com.github.rholder.retry.Attempt;
import com.github.rholder.retry.RetryListener;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.WaitStrategies;

import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.kafka.clients.CommonClientConfigs;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.zennoren.plugins.storage.server.output.KafkaArchiverOutputConfiguration;
import org.graylog2.bootstrap.preflight.PreflightCheck;
import org.graylog2.bootstrap.preflight.PreflightCheckException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to make sure that we actually can write to Kafka before starting the archive process.
 */
public class ArchiverKafkaPreflightCheck implements PreflightCheck {

    public static final Logger LOG = LoggerFactory.getLogger(ArchiverKafkaPreflightCheck.class);
    public static final String CANARY = "CANARY";

    private final KafkaArchiverOutputConfiguration config;
    private final String topic;
    private final Properties kafkaProperties;

    @Inject
    public ArchiverKafkaPreflightCheck(KafkaArchiverOutputConfiguration config) {
        this.config = config;
        // An empty topic Optional makes orElseThrow throw, so the check cannot even be constructed
        // without a topic.
        this.topic = config.getKafkaTopic().orElseThrow();

        this.kafkaProperties = this.config.builderWithProducer()
                .build();
        // These limits bound each attempt: send and get give up after 30 s, and reconnects and
        // retries back off 5 s. A failed attempt therefore surfaces as an exception the retryer
        // can act on.
        this.kafkaProperties.put(ProducerConfig.DELIVERY_TIMEOUT_MS_CONFIG, 30000);
        this.kafkaProperties.put(ProducerConfig.MAX_BLOCK_MS_CONFIG, 30000);
        this.kafkaProperties.put(CommonClientConfigs.RECONNECT_BACKOFF_MS_CONFIG, 5000);
        this.kafkaProperties.put(CommonClientConfigs.RETRY_BACKOFF_MS_CONFIG, 5000);
    }

    private ProducerRecord<String, byte[]> getCanary() {
        var canary = new ProducerRecord<String, byte[]>(topic, "PreflightCheck canary message".getBytes(StandardCharsets.UTF_8));
        // Marks the message as a preflight canary
        canary.headers().add(CANARY, "PEEP".getBytes(StandardCharsets.UTF_8));
        return canary;
    }

    @Override
    public void runCheck() throws PreflightCheckException {
        // Zero means retry forever; otherwise it is the total number of send attempts. For
        // example, 3 allows three sends with two 2-second waits between them.
        final int kafkaProbeAttempts = config.getProbeAttempts();

        try (var testProducer = new KafkaProducer<String, byte[]>(kafkaProperties)) {
            RetryerBuilder.<RecordMetadata>newBuilder()
                    .retryIfRuntimeException()
                    .retryIfException() // Retry also on checked exceptions
                    .withRetryListener(new RetryListener() {
                        @Override
                        public <V> void onRetry(Attempt<V> attempt) {
                            // The listener runs after every attempt, including the successful one,
                            // so it logs only attempts that ended without a result, that is, with
                            // an exception.
                            if (!attempt.hasResult()) {
                                if (kafkaProbeAttempts == 0) {
                                    LOG.info("Instant Archiving Kafka topic is not available. Retry #{}",
                                            attempt.getAttemptNumber());
                                } else {
                                    LOG.info("Instant Archiving Kafka topic is not available. Retry #{}/{}",
                                            attempt.getAttemptNumber(), kafkaProbeAttempts);
                                }
                            }
                        }
                    })
                    .withWaitStrategy(WaitStrategies.fixedWait(2, TimeUnit.SECONDS))
                    .withStopStrategy(kafkaProbeAttempts == 0
                            ? StopStrategies.neverStop()
                            : StopStrategies.stopAfterAttempt(kafkaProbeAttempts))
                    .build().call(() -> {
                        // get() blocks until the broker acknowledges the record, so a failed write
                        // throws here and triggers another attempt.
                        var metadata = testProducer.send(getCanary());
                        return metadata.get();
                    });

            LOG.info("Instant Archiving Kafka write test successful.");
        } catch (Exception e) {
            // This also catches the retryer's own exception when the attempts run out, so every
            // failure path ends in a PreflightCheckException.
            throw new PreflightCheckException("Unable to write into Instant Archiving Kafka topic", e);
        }
    }
}
