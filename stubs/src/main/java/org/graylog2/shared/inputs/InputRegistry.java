// Stand-in for the host server's registry of launched inputs and their states.
package org.graylog2.shared.inputs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

import org.graylog2.plugin.IOState;
import org.graylog2.plugin.buffers.InputBuffer;
import org.graylog2.plugin.inputs.MessageInput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class InputRegistry {
    private static final Logger LOG = LoggerFactory.getLogger(InputRegistry.class);
    private final Map<String, IOState<MessageInput>> states = new ConcurrentHashMap<>();

    /** The state of a launched input, or null when the input was never launched. */
    public IOState<MessageInput> getInputState(String inputId) {
        return states.get(inputId);
    }

    public void launch(MessageInput input, InputBuffer buffer) {
        states.put(input.getId(), new IOState<>(input, IOState.Type.STARTING));
        try {
            input.launch(buffer);
            states.put(input.getId(), new IOState<>(input, IOState.Type.RUNNING));
            LOG.info("Started input [{}] <{}>", input.getTitle(), input.getId());
        } catch (Exception e) {
            states.put(input.getId(), new IOState<>(input, IOState.Type.FAILED));
            LOG.error("Unable to start input [{}] <{}>", input.getTitle(), input.getId(), e);
        }
    }

    public void stop(MessageInput input) {
        final IOState<MessageInput> state = states.get(input.getId());
        if (state != null && state.getState() != IOState.Type.STOPPED) {
            input.stop();
            states.put(input.getId(), new IOState<>(input, IOState.Type.STOPPED));
            LOG.info("Stopped input [{}] <{}>", input.getTitle(), input.getId());
        }
    }

    public void stopAll() {
        states.replaceAll((id, state) -> {
            try {
                state.getStoppable().stop();
            } catch (Exception e) {
                LOG.warn("Unable to stop input <{}>", id, e);
            }
            return new IOState<>(state.getStoppable(), IOState.Type.STOPPED);
        });
    }
}
