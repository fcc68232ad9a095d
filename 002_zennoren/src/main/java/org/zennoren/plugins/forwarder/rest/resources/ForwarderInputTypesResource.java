/*
 * Serves read-only information about input types under `/forwarder/inputs/types`, and every
 * endpoint is a direct pass-through to the input-types service. The class does not extend the REST
 * base resource, so there are no id-level permission checks. The class-level authentication
 * requirement is the only guard, and there is no `@Consumes` because every endpoint is a body-less
 * GET.
 */
package org.zennoren.plugins.forwarder.rest.resources;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.zennoren.plugins.forwarder.rest.responses.InputTypeInfo;
import org.zennoren.plugins.forwarder.rest.responses.InputTypesSummaryResponse;
import org.zennoren.plugins.forwarder.rest.service.InputTypesService;
import org.graylog2.plugin.rest.PluginRestResource;

@RequiresAuthentication
@Api(value = "Cloud/Forwarder/Inputs/Types", description = "Forwarder Input Types", tags = {"cloud"})
@Path("/forwarder/inputs/types")
@Produces(MediaType.APPLICATION_JSON)
public class ForwarderInputTypesResource implements PluginRestResource {

    private final InputTypesService inputTypesService;

    @Inject
    public ForwarderInputTypesResource(InputTypesService inputTypesService) {
        this.inputTypesService = inputTypesService;
    }

    // This is the bare collection path, returning the service's summary response.
    @GET
    @ApiOperation(value = "Get all available input types.")
    public InputTypesSummaryResponse types() {
        return inputTypesService.types();
    }

    // The literal `/all` segment takes precedence over the `{inputType}` template in JAX-RS
    // matching, so `GET .../types/all` reaches this method, not `info("all")`.
    @GET
    @Path("/all")
    @ApiOperation(value = "Get information about all input types")
    public Map<String, InputTypeInfo> all() {
        return inputTypesService.all();
    }

    // A relative path without a leading slash resolves the same as `/{inputType}`; the documented
    // 404 for an unknown type comes from the service's `info`.
    @GET
    @Path("{inputType}")
    @ApiOperation(value = "Get information about a single input type")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "No such input type registered.")
    })
    public InputTypeInfo info(@ApiParam(name = "inputType", required = true)
                              @PathParam("inputType") String inputType) {
        return inputTypesService.info(inputType);
    }

}
