// Stand-in for the host server's inputs REST resource: creates (stores and launches) an input of a registered type,
// lists the inputs with their state and deletes (stops) one.
package org.graylog2.rest.resources.system.inputs;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.graylog2.inputs.Input;
import org.graylog2.inputs.InputService;
import org.graylog2.plugin.IOState;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.shared.initializers.InputSetupService;
import org.graylog2.shared.inputs.InputRegistry;
import org.graylog2.shared.rest.resources.RestResource;

@Path("/system/inputs")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class InputsResource extends RestResource {
    private final InputService inputService;
    private final InputSetupService inputSetupService;
    private final InputRegistry inputRegistry;

    @Inject
    public InputsResource(InputService inputService, InputSetupService inputSetupService, InputRegistry inputRegistry) {
        this.inputService = inputService;
        this.inputSetupService = inputSetupService;
        this.inputRegistry = inputRegistry;
    }

    public record InputCreateRequest(@JsonProperty("title") String title, @JsonProperty("type") String type,
                                     @JsonProperty("configuration") Map<String, Object> configuration) {
    }

    /**
     * Lists every stored input without checking the caller's permission per input, unlike the host
     * server, which leaves out inputs the caller may not read.
     */
    @GET
    public Map<String, Object> list() {
        final List<Map<String, Object>> inputs = inputService.all().stream().map(input -> Map.<String, Object>of("id", input.getId(),
                "title", input.getTitle(), "type", input.getType(), "state", state(input.getId()))).toList();
        return Map.of("inputs", inputs, "total", inputs.size());
    }

    /**
     * No permission is checked before storing and launching, unlike the host server, which
     * requires the inputs create permission; deleting below likewise skips the host server's
     * terminate permission check.
     */
    @POST
    public Response create(InputCreateRequest request) {
        if (request == null || request.title() == null || request.title().isBlank()) {
            throw new BadRequestException("An input needs a title");
        }
        try {
            inputSetupService.checkConfiguration(request.type(), request.configuration());
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(e.getMessage());
        }
        final Input input = inputService.create(request.title(), request.type(), request.configuration());
        inputSetupService.launch(input);
        return Response.status(Response.Status.CREATED).entity(Map.of("id", input.getId())).build();
    }

    @DELETE
    @Path("{inputId}")
    public void delete(@PathParam("inputId") String inputId) {
        inputService.find(inputId).orElseThrow(() -> new NotFoundException("There is no input <" + inputId + ">"));
        final IOState<MessageInput> state = inputRegistry.getInputState(inputId);
        if (state != null) {
            inputRegistry.stop(state.getStoppable());
        }
        inputService.delete(inputId);
    }

    private String state(String inputId) {
        final IOState<MessageInput> state = inputRegistry.getInputState(inputId);
        return state == null ? IOState.Type.STOPPED.name() : state.getState().name();
    }
}
