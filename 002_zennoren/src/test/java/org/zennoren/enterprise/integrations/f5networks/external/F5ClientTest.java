/*
 * Runs the F5 client factory against a mock web server with queued answers, which the server hands
 * out in the order requests arrive. Each fetchLogs call first logs in and then asks for one log
 * page, so each test queues a token answer before the log answer, and takeRequest returns the
 * recorded requests in that same order. The tests cover the credential check, the range and type
 * in the log path, a retried 503, a range holding only the boot marker, a 400 read as an empty
 * range, and a refused login.
 */
package org.zennoren.enterprise.integrations.f5networks.external;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import javax.ws.rs.BadRequestException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.graylog2.shared.bindings.providers.ObjectMapperProvider;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.zennoren.enterprise.integrations.VendorServer;
import org.zennoren.enterprise.integrations.f5networks.external.model.F5ContentType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A BIG-IP stand-in answers login and the system log; the client's fixed https://ip:443 is routed to it. */
class F5ClientTest {
    private final ObjectMapper mapper = new ObjectMapperProvider().get();
    private VendorServer vendor;
    private F5ClientFactory factory;

    @BeforeEach
    void start() throws Exception {
        vendor = new VendorServer();
        factory = new F5ClientFactory(mapper, vendor.client);
    }

    @AfterEach
    void stop() throws Exception {
        vendor.close();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    @Test
    void logsInAndReadsTheLogOfATypeInTheRange() throws Exception {
        // Used up by the login inside checkCredentials.
        vendor.server.enqueue(json("{\"token\":{\"token\":\"f5tok\",\"timeout\":1200}}"));
        assertEquals("{\"result\":\"valid\"}", factory.checkCredentials("admin", "pw", "10.1.1.5", false));
        // Takes the first recorded request, so the takeRequest calls below start with the second
        // login.
        assertTrue(vendor.server.takeRequest().getBody().readUtf8().contains("\"loginProviderName\":\"tmos\""));

        vendor.server.enqueue(json("{\"token\":{\"token\":\"f5tok\",\"timeout\":1200}}"));
        // The raw text starts with a "Sys::Log" header line; the remaining newline-separated lines
        // are the expected log entries.
        vendor.server.enqueue(json("{\"apiRawValues\":{\"apiAnonymous\":\"Sys::Log\\nltm 2024-05-01T00:10:00Z info bigip pool up\\n"
                + "ltm 2024-05-01T00:20:00Z warning bigip pool down\"}}"));
        final List<String> logs = factory.getClient("10.1.1.5", "admin", "pw", false, false).fetchLogs(
                new DateTime(2024, 5, 1, 0, 0, DateTimeZone.UTC), new DateTime(2024, 5, 1, 1, 0, DateTimeZone.UTC), F5ContentType.LTM);

        // The header line is dropped; only the two log lines remain, in their original order.
        assertEquals(List.of("ltm 2024-05-01T00:10:00Z info bigip pool up", "ltm 2024-05-01T00:20:00Z warning bigip pool down"), logs);
        assertEquals("/mgmt/shared/authn/login", vendor.server.takeRequest().getPath());
        final RecordedRequest page = vendor.server.takeRequest();
        // A range from 00:00 to 01:00 UTC is written without zone or milliseconds, joined by "--",
        // and followed by lines,1000.
        assertEquals("/mgmt/tm/sys/log/ltm/stats?options=range,2024-05-01T00:00:00--2024-05-01T01:00:00,lines,1000", page.getPath());
        // The token from the login answer is sent in the X-F5-Auth-Token header of the log
        // request.
        assertEquals("f5tok", page.getHeader("X-F5-Auth-Token"));
    }

    @Test
    void serverErrorIsRetriedWhenRetriesAreOn() throws Exception {
        // The 503 is taken by the first login attempt; with retries on (fourth getClient argument
        // true) the login is repeated and gets the token, then the log page follows.
        vendor.server.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        vendor.server.enqueue(json("{\"token\":{\"token\":\"f5tok\",\"timeout\":1200}}"));
        vendor.server.enqueue(json("{\"apiRawValues\":{\"apiAnonymous\":\"Sys::Log\\nkernel 2024-05-01T00:10:00Z notice up\"}}"));
        assertEquals(List.of("kernel 2024-05-01T00:10:00Z notice up"), factory.getClient("10.1.1.5", "admin", "pw", true, false).fetchLogs(
                new DateTime(2024, 5, 1, 0, 0, DateTimeZone.UTC), new DateTime(2024, 5, 1, 1, 0, DateTimeZone.UTC), F5ContentType.KERNEL));
    }

    @Test
    void aRangeHoldingOnlyTheBootMarkerReadsNoLogs() throws Exception {
        vendor.server.enqueue(json("{\"token\":{\"token\":\"f5tok\",\"timeout\":1200}}"));
        // When the only line after the header is the boot marker, the result is empty instead of
        // holding that line.
        vendor.server.enqueue(json("{\"apiRawValues\":{\"apiAnonymous\":\"Sys::Log\\nltm boot_marker : ---===[ BIG-IP 17.1.0 ]===---\"}}"));
        assertEquals(List.of(), factory.getClient("10.1.1.5", "admin", "pw", false, false).fetchLogs(
                new DateTime(2024, 5, 1, 0, 0, DateTimeZone.UTC), new DateTime(2024, 5, 1, 1, 0, DateTimeZone.UTC), F5ContentType.LTM));
    }

    @Test
    void emptyRangeAndRefusedLogin() throws Exception {
        vendor.server.enqueue(json("{\"token\":{\"token\":\"f5tok\",\"timeout\":1200}}"));
        // A 400 on the log page counts as a range with no entries, so fetchLogs returns an empty
        // list rather than throwing.
        vendor.server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"message\":\"no entries\"}"));
        assertEquals(List.of(), factory.getClient("10.1.1.5", "admin", "pw", false, false)
                .fetchLogs(DateTime.now(DateTimeZone.UTC).minusHours(1), DateTime.now(DateTimeZone.UTC), F5ContentType.GTM));

        // A 401 on login makes checkCredentials throw BadRequestException, even with retries on.
        vendor.server.enqueue(new MockResponse().setResponseCode(401));
        assertThrows(BadRequestException.class, () -> factory.checkCredentials("admin", "wrong", "10.1.1.5", true));
    }
}
