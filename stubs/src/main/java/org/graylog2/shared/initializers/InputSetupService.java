// Stand-in for the host server's service that launches the stored inputs at start and stops them at shutdown.
package org.graylog2.shared.initializers;

import com.codahale.metrics.MetricRegistry;
import com.google.common.util.concurrent.AbstractIdleService;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.inputs.Input;
import org.graylog2.inputs.InputService;
import org.graylog2.plugin.buffers.InputBuffer;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.shared.inputs.InputRegistry;

@Singleton
public class InputSetupService extends AbstractIdleService {
    private final InputService inputService;
    private final InputRegistry inputRegistry;
    private final InputBuffer inputBuffer;
    private final MetricRegistry metricRegistry;

    @Inject
    public InputSetupService(InputService inputService, InputRegistry inputRegistry, InputBuffer inputBuffer,
                             MetricRegistry metricRegistry) {
        this.inputService = inputService;
        this.inputRegistry = inputRegistry;
        this.inputBuffer = inputBuffer;
        this.metricRegistry = metricRegistry;
    }

    @Override
    protected void startUp() {
        for (Input input : inputService.all()) {
            inputRegistry.launch(new MessageInput(input.getId(), input.getTitle(), input.getBindAddress(), metricRegistry), inputBuffer);
        }
    }

    @Override
    protected void shutDown() {
        inputRegistry.stopAll();
    }
}
