/*
 * Exposes one read endpoint that fetches a forwarder input by its id alone, with no profile id in
 * the path. The handler checks read permission on the id, looks the input up through the service's
 * `Optional`-returning `get`, masks it through the same permission callback the profile resource
 * uses, and turns an empty result into a 404.
 */
package org.zennoren.plugins.forwarder.rest.resources;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.zennoren.plugins.forwarder.db.model.ForwarderInputDto;
import org.zennoren.plugins.forwarder.rest.service.ForwarderInputService;
import org.zennoren.plugins.forwarder.rest.service.impl.ForwarderInputMasking;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;

@Api(value = "Cloud/Forwarder/ForwarderInput", description = "Retrieve Forwarder Inputs", tags = {"cloud"})
@Path("/forwarder/input")
@RequiresAuthentication
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ForwarderInputResource extends RestResource implements PluginRestResource {

    // Its single-argument `get` returns an `Optional`, so the handler must handle the not-found
    // case itself.
    private final ForwarderInputService forwarderInputService;
    private final ForwarderInputMasking forwarderInputMasking;

    @Inject
    public ForwarderInputResource(ForwarderInputService forwarderInputService,
                                  ForwarderInputMasking forwarderInputMasking) {
        this.forwarderInputService = forwarderInputService;
        this.forwarderInputMasking = forwarderInputMasking;
    }

    @GET
    @Path("/{inputId}")
    @ApiOperation("Get Forwarder Input by Id")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Could not find Forwarder Input")
    })
    public ForwarderInputDto getById(@ApiParam(name = "inputId", required = true) @PathParam("inputId") String inputId) {
        checkPermission("forwarderinputs:read", inputId);
        // Masking happens inside `map`, so it only runs when the input exists; an empty `Optional`
        // becomes a JAX-RS `NotFoundException` that includes the requested id.
        return forwarderInputService.get(inputId)
                .map(inputDto -> this.forwarderInputMasking.maskPasswords(inputDto, (permission, id) -> this.isPermitted(permission, id)))
                .orElseThrow(() -> new NotFoundException("Unable to find forwarder input with id <" + inputId + ">."));
    }
}
