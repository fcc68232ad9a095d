// Stand-in for the host server's process buffer: runs each decoded message through the pipeline processor and the
// bound message processors in order, stream routing and the default output, hands failures to the failure handlers
// and acknowledges the message's journal entry. Processing can be paused. It knows the receive times of the messages
// in it.
package org.graylog2.shared.buffers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.graylog2.outputs.DefaultMessageOutput;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.Messages;
import org.graylog2.plugin.messageprocessors.MessageProcessor;
import org.graylog2.plugin.outputs.MessageOutput;
import org.graylog2.shared.messageq.MessageQueueAcknowledger;
import org.graylog2.streams.StreamRouter;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.failure.Failure;
import org.zennoren.failure.FailureBatch;
import org.zennoren.failure.FailureHandler;
import org.zennoren.failure.FailureType;
import org.zennoren.plugins.pipelineprocessor.processors.PipelineInterpreter;

@Singleton
public class ProcessBuffer {
    private static final Logger LOG = LoggerFactory.getLogger(ProcessBuffer.class);

    private final List<MessageProcessor> processors = new ArrayList<>();
    private final StreamRouter streamRouter;
    private final Provider<MessageOutput> defaultOutput;
    private final Set<FailureHandler> failureHandlers;
    private final MessageQueueAcknowledger acknowledger;
    private int pauses;
    private int inFlight;
    /** Of the messages waiting in insert or in flight: a message's receive time, or its own time where it has none. */
    private final List<DateTime> receiveTimes = new ArrayList<>();

    @Inject
    public ProcessBuffer(PipelineInterpreter pipelineInterpreter, Set<MessageProcessor> messageProcessors, StreamRouter streamRouter,
                         @DefaultMessageOutput Provider<MessageOutput> defaultOutput, Set<FailureHandler> failureHandlers,
                         MessageQueueAcknowledger acknowledger) {
        this.processors.add(pipelineInterpreter);
        this.processors.addAll(messageProcessors);
        this.streamRouter = streamRouter;
        this.defaultOutput = defaultOutput;
        this.failureHandlers = failureHandlers;
        this.acknowledger = acknowledger;
    }

    /** Processes and writes one decoded message; waits while processing is paused. */
    public void insert(Message message) {
        final DateTime receiveTime = message.getReceiveTime() != null ? message.getReceiveTime() : message.getTimestamp();
        synchronized (this) {
            receiveTimes.add(receiveTime);
            while (pauses > 0) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    receiveTimes.remove(receiveTime);
                    return;
                }
            }
            inFlight++;
        }
        try {
            process(message);
        } finally {
            synchronized (this) {
                inFlight--;
                receiveTimes.remove(receiveTime);
                notifyAll();
            }
        }
    }

    /** Stops taking messages and returns once the messages in flight are written. */
    public synchronized void pause() {
        pauses++;
        while (inFlight > 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The receive time of the oldest message waiting in insert or in flight. */
    public synchronized Optional<DateTime> oldestReceiveTime() {
        return receiveTimes.stream().filter(Objects::nonNull).min(Comparator.naturalOrder());
    }

    public synchronized void resume() {
        if (pauses > 0) {
            pauses--;
        }
        notifyAll();
    }

    private void process(Message message) {
        Messages messages = List.of(message)::iterator;
        for (MessageProcessor processor : processors) {
            try {
                messages = processor.process(messages);
            } catch (RuntimeException e) {
                fail(FailureType.PROCESSING, e, List.of(message));
            }
        }
        final List<Message> processed = new ArrayList<>();
        messages.forEach(processed::add);
        processed.forEach(streamRouter::route);
        if (!processed.isEmpty()) {
            try {
                defaultOutput.get().write(processed);
            } catch (Exception e) {
                fail(FailureType.INDEXING, e, processed);
            }
        }
        if (message.getMessageQueueId() != null) {
            acknowledger.acknowledge(List.of(message.getMessageQueueId()));
        }
    }

    private void fail(FailureType type, Exception cause, List<Message> messages) {
        LOG.warn("{} failure of {} message(s): {}", type, messages.size(), cause.toString());
        final FailureBatch batch = new FailureBatch(type, messages.stream().map(message -> new Failure(type, cause.getClass().getSimpleName(),
                String.valueOf(cause.getMessage()), DateTime.now(DateTimeZone.UTC), message.getId(), message.toElasticSearchObject(null, null))).toList());
        for (FailureHandler handler : failureHandlers) {
            if (handler.supports(batch) && handler.isEnabled()) {
                try {
                    handler.handle(batch);
                } catch (RuntimeException e) {
                    LOG.error("Failure handler {} failed", handler.getClass().getSimpleName(), e);
                }
            }
        }
    }
}
