/*
 * Registers one always-unhealthy component with UpstreamHealthCheck and asks HealthCheckResource
 * for the health. It expects status 500 and a body that names the component's descriptor among the
 * affected services.
 */
package org.zennoren.forwarder.rest.resources;

import com.codahale.metrics.health.HealthCheckRegistry;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;
import org.zennoren.forwarder.grpc.HealthCheckable;
import org.zennoren.forwarder.grpc.UpstreamHealthCheck;

import static org.junit.jupiter.api.Assertions.assertEquals;

class HealthCheckResourceTest {
    @Test
    void unhealthyUpstreamComponentAnswers500WithTheAffectedService() throws Exception {
        final HealthCheckRegistry registry = new HealthCheckRegistry();
        // The anonymous component always reports unhealthy; its descriptor is what must appear
        // under affected_services.
        new UpstreamHealthCheck(registry).register(new HealthCheckable() {
            @Override
            public boolean isHealthy() {
                return false;
            }

            @Override
            public String healthCheckDescriptor() {
                return "Message forwarding";
            }
        });

        final Response response = new HealthCheckResource(registry).getHealth();

        assertEquals(500, response.getStatus());
        // The entity is serialized with a plain mapper, so the string fixes field names, their
        // order and the nesting of the upstream part.
        assertEquals("{\"healthy\":false,\"upstream\":{\"healthy\":false,\"message\":\"Upstream connectivity issues\","
                + "\"affected_services\":[\"Message forwarding\"]}}", new ObjectMapper().writeValueAsString(response.getEntity()));
    }
}
