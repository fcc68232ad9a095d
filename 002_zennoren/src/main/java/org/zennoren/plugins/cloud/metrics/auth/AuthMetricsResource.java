/*
 * Serves GET /auth/metrics as JSON. It returns the user count per authentication service type
 * directly from the injected metrics service, for example {"local": 12} when no user has a
 * backend.
 */
package org.zennoren.plugins.cloud.metrics.auth;

import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

@Path("/auth/metrics")
@Api(value = "Cloud/Authentication")
@Produces(MediaType.APPLICATION_JSON)
public class AuthMetricsResource extends RestResource implements PluginRestResource {
    private final AuthMetricsService authMetricsService;

    @Inject
    public AuthMetricsResource(AuthMetricsService authMetricsService) {
        this.authMetricsService = authMetricsService;
    }

    /**
     * The map is passed on unchanged, so its keys are whatever types the service finds.
     */
    @ApiOperation("Number of users per authentication service type")
    @GET
    public Map<String, Long> getUserCounts() {
        return authMetricsService.userCountsByAuthServiceType();
    }
}
