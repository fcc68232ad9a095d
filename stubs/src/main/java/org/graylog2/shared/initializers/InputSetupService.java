// Stand-in for the host server's service that launches the stored inputs at start and stops them at shutdown, and
// makes the message input of each input definition: a raw-text TCP input, or one of the registered input types.
package org.graylog2.shared.initializers;

import com.codahale.metrics.MetricRegistry;
import com.google.common.net.HostAndPort;
import com.google.common.util.concurrent.AbstractIdleService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.inputs.Input;
import org.graylog2.inputs.InputService;
import org.graylog2.plugin.buffers.InputBuffer;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.configuration.fields.ConfigurationField;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.shared.inputs.InputRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class InputSetupService extends AbstractIdleService {
    private static final Logger LOG = LoggerFactory.getLogger(InputSetupService.class);
    private final InputService inputService;
    private final InputRegistry inputRegistry;
    private final InputBuffer inputBuffer;
    private final MetricRegistry metricRegistry;
    private Map<String, MessageInput.Factory<? extends MessageInput>> inputFactories = Map.of();

    @Inject
    public InputSetupService(InputService inputService, InputRegistry inputRegistry, InputBuffer inputBuffer,
                             MetricRegistry metricRegistry) {
        this.inputService = inputService;
        this.inputRegistry = inputRegistry;
        this.inputBuffer = inputBuffer;
        this.metricRegistry = metricRegistry;
    }

    /** The input types the plugin modules register (Graylog2Module.addMessageInput), where the host has them. */
    @com.google.inject.Inject(optional = true)
    void setInputFactories(Map<String, MessageInput.Factory<? extends MessageInput>> inputFactories) {
        this.inputFactories = inputFactories;
    }

    @Override
    protected void startUp() {
        inputService.all().forEach(this::launch);
    }

    @Override
    protected void shutDown() {
        inputRegistry.stopAll();
    }

    /** Refuses an unknown type and a configuration without one of the type's required fields. */
    public void checkConfiguration(String type, Map<String, Object> configuration) {
        final List<String> required;
        if (MessageInput.RAW_TCP_TYPE.equals(type)) {
            required = List.of(MessageInput.CK_BIND_ADDRESS);
        } else if (type != null && inputFactories.containsKey(type)) {
            required = inputFactories.get(type).getConfig().combinedRequestedConfiguration().getFields().values().stream()
                    .filter(field -> field.isOptional() == ConfigurationField.Optional.NOT_OPTIONAL).map(ConfigurationField::getName).toList();
        } else {
            throw new IllegalArgumentException("There is no input type <" + type + ">");
        }
        final List<String> missing = required.stream()
                .filter(name -> configuration == null || configuration.get(name) == null || configuration.get(name).toString().isBlank()).toList();
        if (!missing.isEmpty()) {
            throw new IllegalArgumentException("Missing configuration field(s) " + missing + " for input type <" + type + ">");
        }
    }

    public void launch(Input input) {
        final MessageInput messageInput;
        try {
            if (MessageInput.RAW_TCP_TYPE.equals(input.getType())) {
                final HostAndPort bindAddress = HostAndPort.fromString(input.getConfiguration().get(MessageInput.CK_BIND_ADDRESS).toString());
                messageInput = new MessageInput(input.getId(), input.getTitle(), bindAddress, metricRegistry);
            } else {
                messageInput = inputFactories.get(input.getType()).create(new Configuration(input.getConfiguration()));
                messageInput.setPersistId(input.getId());
            }
        } catch (RuntimeException e) {
            LOG.error("Unable to create input [{}] <{}>", input.getTitle(), input.getId(), e);
            return;
        }
        inputRegistry.launch(messageInput, inputBuffer);
    }
}
