/*
 * Serves GET on the inputs path: it reads every input from the input service, maps each to an
 * id-and-title model, and returns the wrapper that Jackson serializes as an "inputs" array.
 */
package org.zennoren.forwarder.rest.resources;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.zennoren.forwarder.rest.models.inputs.InputListModel;
import org.zennoren.forwarder.rest.models.inputs.InputModel;
import org.graylog2.inputs.InputService;

@Path("inputs")
@Produces(MediaType.APPLICATION_JSON)
public class InputsResource {

    private final InputService inputService;

    @Inject
    public InputsResource(final InputService inputService) {
        this.inputService = inputService;
    }

    @GET
    public InputListModel getInputs() {

        // Only id and title are copied. Order follows what all() returns, and when no inputs exist
        // the result is an empty list rather than null.
        final List<InputModel> inputs = inputService.all().stream()
                .map(input -> InputModel.create(input.getId(), input.getTitle()))
                .collect(Collectors.toList());

        return InputListModel.create(inputs);
    }
}
