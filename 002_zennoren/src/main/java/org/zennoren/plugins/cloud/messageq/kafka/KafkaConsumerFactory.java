/*
 * Gives the journal reader its consumer through an injectable object; each call builds a new
 * consumer from the given properties, which the caller must close.
 */
package org.zennoren.plugins.cloud.messageq.kafka;

import java.util.Properties;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.KafkaConsumer;

/**
 * Creates Kafka consumers from client properties.
 */
public class KafkaConsumerFactory {
    public Consumer<String, byte[]> createConsumer(Properties properties) {
        return new KafkaConsumer<>(properties);
    }
}
