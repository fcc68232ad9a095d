/*
 * REST resource under /investigations/config that reads and changes the investigations
 * configuration through the injected InvestigationService. Both endpoints need an authenticated
 * user and a valid Security license, and both produce JSON. Reading needs investigations:read.
 * Changing the notification setting needs investigations:manage and is recorded as an audit event.
 * The POST path carries the new setting as a boolean path segment; it is passed to the service,
 * and the response then echoes it back.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.zennoren.plugins.securityapp.investigations.InvestigationService;
import org.zennoren.plugins.securityapp.investigations.model.InvestigationsConfig;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;

@Api(value = "SecurityApp/Investigations/Config", description = "Manage Investigations Config")
@Path("/investigations/config")
@RequiresAuthentication
@Produces(MediaType.APPLICATION_JSON)
@RequiresLicense(message = "A valid Security license was not found.", subject = "/license/security")
public class InvestigationConfigResource extends RestResource implements PluginRestResource {

    private final InvestigationService investigationService;

    @Inject
    public InvestigationConfigResource(InvestigationService investigationService) {
        this.investigationService = investigationService;
    }

    @GET
    @ApiOperation(value = "Get investigations configuration")
    @RequiresPermissions("investigations:read")
    public InvestigationsConfig getInvestigation() {
        // Returns the service's configuration object as is, and Jackson serializes it as the JSON
        // body.
        return investigationService.getConfig();
    }

    @POST
    @Path("/notifications/{notificationsEnabled}")
    @ApiOperation(value = "Update investigation configuration.")
    @ApiResponses(
            @ApiResponse(code = 404, message = "No such investigation")
    )
    @RequiresPermissions("investigations:manage")
    @AuditEvent(type = "investigations:investigation:enableNotifications")
    public Response updateConfiguration(@ApiParam(name = "notificationsEnabled", required = true)
                                        @PathParam("notificationsEnabled") boolean notificationsEnabled) {

        // The service call comes first, so if it throws, no 200 response is built. JAX-RS parses
        // the segment as a boolean: /notifications/true yields true, and /notifications/yes yields
        // false.
        investigationService.enableNotifications(notificationsEnabled);
        return Response.ok().entity(new NotificationConfigResponse(notificationsEnabled)).build();
    }
}
