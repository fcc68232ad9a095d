/*
 * Serves the runtime states of forwarder inputs and lets callers request that an input be started
 * or stopped on a forwarder. The three read endpoints all fetch a list of states from the states
 * service and pass it through `toGenericResponse`. That method drops states whose input the caller
 * may not read and wraps the rest in a single-key map. The two write endpoints check
 * `forwarderinputs:changestate` on the input id, forward the request to the service, and reply
 * with 204 No Content.
 */
package org.zennoren.plugins.forwarder.rest.resources;

import com.google.common.collect.ImmutableMap;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.zennoren.plugins.forwarder.db.model.ForwarderInputStateDto;
import org.zennoren.plugins.forwarder.rest.service.ForwarderInputStatesService;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;

@Api(value = "Cloud/Forwarder/ForwarderInputStates", tags = {"cloud"})
@Path("/forwarder/inputstates")
@RequiresAuthentication
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ForwarderInputStatesResource extends RestResource implements PluginRestResource {

    // Supplies state lists (all, per forwarder, or per forwarder and input) and records start and
    // stop requests.
    private final ForwarderInputStatesService forwarderInputStatesService;

    @Inject
    public ForwarderInputStatesResource(ForwarderInputStatesService forwarderInputStatesService) {
        this.forwarderInputStatesService = forwarderInputStatesService;
    }

    @GET
    @ApiOperation(value = "Get all states for all Forwarders and Inputs")
    public Map<String, List<ForwarderInputStateDto>> all() {
        // Returns the states of every forwarder and input, narrowed afterwards to inputs the
        // caller can read.
        return toGenericResponse(forwarderInputStatesService.getAll());
    }

    @GET
    @Path("/forwarder/{forwarderId}")
    @ApiOperation(value = "Get all states for the given Forwarder")
    public Map<String, List<ForwarderInputStateDto>> allForForwarder(@ApiParam(name = "forwarderId", required = true)
                                                                     @PathParam("forwarderId") String forwarderId) {
        // The forwarder id is passed to the service unchecked; filtering still happens only per
        // input id.
        return toGenericResponse(forwarderInputStatesService.getAllForForwarder(forwarderId));
    }

    @GET
    @Path("/forwarder/{forwarderId}/input/{inputId}")
    @ApiOperation(value = "Get state for the given Forwarder and Input")
    public Map<String, List<ForwarderInputStateDto>> forForwarderAndInput(@ApiParam(name = "forwarderId", required = true)
                                                                          @PathParam("forwarderId") String forwarderId,
                                                                          @ApiParam(name = "inputId", required = true)
                                                                          @PathParam("inputId") String inputId) {
        // The service returns a list, so this too is wrapped as `{"states": [...]}`, and the list
        // may be empty.
        return toGenericResponse(forwarderInputStatesService.get(forwarderId, inputId));
    }

    @PUT
    @Path("/forwarder/{forwarderId}/input/{inputId}/requested_state/start")
    @ApiOperation(value = "Request that the given input should be started on the Forwarder")
    @AuditEvent(type = "forwarder:forwarder_input:start")
    public Response startInput(@ApiParam(name = "forwarderId", required = true)
                               @PathParam("forwarderId") String forwarderId,
                               @ApiParam(name = "inputId", required = true)
                               @PathParam("inputId") String inputId) {
        // Permission is checked against the input id only. The call records a start request
        // through the service, and the response carries no body.
        checkPermission("forwarderinputs:changestate", inputId);
        this.forwarderInputStatesService.startInput(forwarderId, inputId);
        return Response.noContent().build();
    }

    @PUT
    @Path("/forwarder/{forwarderId}/input/{inputId}/requested_state/stop")
    @ApiOperation(value = "Request that the given input should be stopped on the Forwarder")
    @AuditEvent(type = "forwarder:forwarder_input:stop")
    public Response stopInput(@ApiParam(name = "forwarderId", required = true)
                              @PathParam("forwarderId") String forwarderId,
                              @ApiParam(name = "inputId", required = true)
                              @PathParam("inputId") String inputId) {
        // Mirrors `startInput` with the same permission on the input id, but records a stop
        // request instead.
        checkPermission("forwarderinputs:changestate", inputId);
        this.forwarderInputStatesService.stopInput(forwarderId, inputId);
        return Response.noContent().build();
    }

    // Filters by `state.inputId()`, so each state survives only if the caller can read that input.
    // For example, with 3 states where the caller can read 2 of their inputs, the result is
    // `{"states": [those 2]}`. An empty input list, or a caller with no read rights, gives
    // `{"states": []}`. The returned map is immutable.
    private Map<String, List<ForwarderInputStateDto>> toGenericResponse(List<ForwarderInputStateDto> states) {
        final List<ForwarderInputStateDto> filteredStates = states.stream()
                .filter(state -> isPermitted("forwarderinputs:read", state.inputId()))
                .collect(Collectors.toList());
        return ImmutableMap.of("states", filteredStates);
    }
}
