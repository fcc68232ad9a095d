/*
 * Registers one resource gated by @RequiresLicense on its class and on one of its methods, plus
 * one ungated resource, on a fresh host with LicenseModule where no licence is present. It then
 * sends real HTTP requests and checks the status code and the message in the JSON error body.
 */
package org.zennoren.plugins.license;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

import org.graylog2.plugin.PluginModule;
import org.graylog2.plugin.rest.PluginRestResource;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The @RequiresLicense request filter as the host joins it: 402 with the annotation's message, method before class. */
class CheckLicenseFilterTest {
    /**
     * The class-level annotation covers any method without its own annotation, such as byClass.
     */
    @Path("/licensed")
    @RequiresLicense(subject = "/license/security", message = "class needs a license")
    public static class GatedResource implements PluginRestResource {
        @GET
        @Path("/class")
        public String byClass() {
            // Returned only when the filter lets the request through; gated requests here never
            // reach it.
            return "reached";
        }

        @GET
        @Path("/method")
        @RequiresLicense(subject = "/license/enterprise", message = "method needs a license")
        public String byMethod() {
            return "reached";
        }
    }

    @Path("/open")
    public static class OpenResource implements PluginRestResource {
        @GET
        public String open() {
            return "reached";
        }
    }

    @Test
    void gatedMethodsAnswer402WithTheirMessage() throws Exception {
        // LicenseModule is the only other module, so the licence filter has to come in through it;
        // the anonymous module only adds the two resources.
        final TestHost host = TestHost.start(Map.of(), new LicenseModule(), new PluginModule() {
            @Override
            protected void configure() {
                addRestResource(GatedResource.class);
                addRestResource(OpenResource.class);
            }
        });

        final var byMethod = host.request("GET", "/licensed/method", null);
        assertEquals(402, byMethod.statusCode());
        // the host's JSON error body carries the refusal's message
        assertEquals("method needs a license", new ObjectMapper().readTree(byMethod.body()).get("message").asText());
        final var byClass = host.request("GET", "/licensed/class", null);
        assertEquals(402, byClass.statusCode());
        assertEquals("class needs a license", new ObjectMapper().readTree(byClass.body()).get("message").asText());
        // Without an annotation the request passes with 200 even though no licence exists.
        assertEquals(200, host.request("GET", "/open", null).statusCode());
    }
}
