/*
 * Serves GET on the health path by running every registered Dropwizard health check, folding the
 * named results into one response body, and choosing the HTTP status from the overall outcome.
 */
package org.zennoren.forwarder.rest.resources;

import com.codahale.metrics.health.HealthCheck;
import com.codahale.metrics.health.HealthCheckRegistry;

import java.util.SortedMap;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.zennoren.forwarder.rest.models.healthcheck.CheckResult;
import org.zennoren.forwarder.rest.models.healthcheck.HealthCheckResponse;

@Path("health")
@Produces(MediaType.APPLICATION_JSON)
public class HealthCheckResource {

    private final HealthCheckRegistry healthCheckRegistry;

    @Inject
    public HealthCheckResource(final HealthCheckRegistry healthCheckRegistry) {
        this.healthCheckRegistry = healthCheckRegistry;
    }

    @GET
    public Response getHealth() {
        // runHealthChecks returns results keyed by check name in sorted order, so the response
        // lists checks alphabetically.
        final SortedMap<String, HealthCheck.Result> checks = healthCheckRegistry.runHealthChecks();
        // allMatch is true on an empty stream, so a registry with no checks reports healthy and
        // answers 200.
        final boolean healthy = checks.values().stream()
                .allMatch(HealthCheck.Result::isHealthy);
        final HealthCheckResponse.Builder responseBuilder = HealthCheckResponse.builder();
        responseBuilder.healthy(healthy);
        checks.forEach((name, result) ->
                responseBuilder.addResult(name, CheckResult.fromDropwizardResult(result))
        );
        // One failing check is enough for a 500. The body is the same in both cases, so monitors
        // can rely on the status alone while the body still names each check and its result.
        if (healthy) {
            return Response.ok().entity(responseBuilder.build()).build();
        } else {
            return Response.serverError().entity(responseBuilder.build()).build();
        }
    }

}
