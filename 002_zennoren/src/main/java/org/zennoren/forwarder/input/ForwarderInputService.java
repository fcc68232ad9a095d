/*
 * Hands out the full list from InputService as the forwarder's inputs, unchanged.
 */
package org.zennoren.forwarder.input;

import java.util.List;

import javax.inject.Inject;

import org.graylog2.inputs.Input;
import org.graylog2.inputs.InputService;

/**
 * The inputs this forwarder runs.
 */
public class ForwarderInputService {
    private final InputService inputService;

    @Inject
    public ForwarderInputService(InputService inputService) {
        this.inputService = inputService;
    }

    public List<Input> allForwarderInputs() {
        return inputService.all();
    }
}
