/*
 * Runs Illuminate pipelines over each batch of messages. It returns the batch untouched when the
 * processor is disabled or the provider has no content. Otherwise it reuses the cached interpreter
 * state while the content is the same object, and builds a new one through the factory when it
 * changes. Each message is processed on its own, and a runtime failure is logged without stopping
 * the batch.
 */
package org.zennoren.plugins.illuminate.processing;

import org.graylog2.plugin.Message;
import org.graylog2.plugin.Messages;
import org.graylog2.plugin.messageprocessors.MessageProcessor;
import org.zennoren.plugins.illuminate.bundle.content.BundleProcessingContent;
import org.zennoren.plugins.illuminate.processing.state.ProcessingContentProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;
import javax.inject.Named;

/** Runs the enabled Illuminate pipelines of the active bundle on every message. */
public class IlluminateMessageProcessor implements MessageProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(IlluminateMessageProcessor.class);

    private final ProcessingContentProvider contentProvider;
    private final IlluminatePipelineInterpreterState.Factory stateFactory;
    private final boolean processorEnabled;
    private volatile IlluminatePipelineInterpreterState state;

    @Inject
    public IlluminateMessageProcessor(ProcessingContentProvider contentProvider,
                                      IlluminatePipelineInterpreterState.Factory stateFactory,
                                      @Named("illuminate_processor_enabled") boolean processorEnabled) {
        this.contentProvider = contentProvider;
        this.stateFactory = stateFactory;
        this.processorEnabled = processorEnabled;
    }

    @Override
    public Messages process(Messages messages) {
        if (!processorEnabled) {
            return messages;
        }
        final BundleProcessingContent content;
        try {
            content = contentProvider.get();
        } catch (IllegalStateException e) {
            return messages;
        }
        // Read once into a local so the whole batch uses one state. Concurrent batches may each
        // build a state, and the last write is kept.
        IlluminatePipelineInterpreterState current = state;
        // Compared by identity, so an equal but newly built content object still rebuilds the
        // state.
        if (current == null || current.content() != content) {
            current = stateFactory.create(content);
            state = current;
        }
        for (Message message : messages) {
            try {
                current.process(message);
            } catch (RuntimeException e) {
                LOG.warn("Illuminate processing failed for message {}", message.getId(), e);
            }
        }
        return messages;
    }

    public static class Descriptor implements MessageProcessor.Descriptor {
        @Override
        public String name() {
            return "Illuminate Processor";
        }

        @Override
        public String className() {
            return IlluminateMessageProcessor.class.getCanonicalName();
        }
    }
}
