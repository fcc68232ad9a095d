/*
 * Runs the CrowdStrike stream client against a mock web server whose dispatcher routes each
 * request by path prefix and records it as "method path Authorization". The test checks
 * credentials, discovers feed resources and runs a ResourceStreamReader over the first resource.
 * It then asserts the delivered messages, the stored offset and the order of recorded requests.
 * Flipping streamUnauthorized between runs drives the 401 path, where the reader fetches resources
 * again and resumes at its offset. The request list and the flag are shared between the dispatcher
 * thread and the test thread.
 */
package org.zennoren.enterprise.integrations.crowdstrike.external;

import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ws.rs.BadRequestException;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.graylog2.plugin.IOState;
import org.graylog2.plugin.LocalMetricRegistry;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.journal.RawMessage;
import org.graylog2.shared.bindings.providers.ObjectMapperProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.zennoren.enterprise.integrations.VendorServer;
import org.zennoren.enterprise.integrations.crowdstrike.CrowdStrikeTransport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** CrowdStrike answered by a stand-in: token, data feed discovery, event stream, session refresh. */
class CrowdStrikeStreamTest {
    private final ObjectMapper mapper = new ObjectMapperProvider().get();
    /**
     * Written from the mock server's dispatcher thread and read by the test thread, so a
     * copy-on-write list is used to make each add visible to the assertions.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test thread sets it while the dispatcher thread reads it for each
     * stream request.
     */
    private volatile boolean streamUnauthorized;
    private VendorServer vendor;

    @BeforeEach
    void start() throws Exception {
        vendor = new VendorServer();
        final String base = vendor.baseUrl();
        vendor.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The Authorization header is part of each entry, so assertions can tell the OAuth
                // bearer ("Bearer t1") apart from the session token ("Token s1").
                requests.add(request.getMethod() + " " + request.getPath() + " " + request.getHeader("Authorization"));
                final String path = request.getPath();
                if (path.startsWith("/oauth2/token")) {
                    // Only the exact form body for id/secret gets a token; any other credentials
                    // get 401, which the second checkCredentials call below turns into
                    // BadRequestException.
                    return request.getBody().readUtf8().equals("client_id=id&client_secret=secret")
                            ? json("{\"access_token\":\"t1\",\"expires_in\":1800}") : new MockResponse().setResponseCode(401);
                } else if (path.startsWith("/sensors/entities/datafeed/v2")) {
                    // The discovery answer points the stream and refresh URLs back at this server
                    // through base; an interval of 0 makes the reader refresh the session before
                    // it reads.
                    return json("{\"resources\":[{\"dataFeedURL\":\"" + base + "/stream/1\",\"sessionToken\":{\"token\":\"s1\"},"
                            + "\"refreshActiveSessionURL\":\"" + base + "/refresh/1\",\"refreshActiveSessionInterval\":0}]}");
                } else if (path.startsWith("/stream/1")) {
                    // Two events with offsets 16 and 17, separated by a blank line; the blank line
                    // yields no message, since exactly two arrive.
                    return streamUnauthorized ? new MockResponse().setResponseCode(401)
                            : new MockResponse().setBody("{\"metadata\":{\"offset\":16},\"event\":{\"UserName\":\"a\"}}\n\n"
                            + "{\"metadata\":{\"offset\":17},\"event\":{\"UserName\":\"b\"}}\n");
                }
                // Every other path, including the session refresh, gets an empty JSON object.
                return json("{}");
            }
        });
    }

    @AfterEach
    void stop() throws Exception {
        vendor.close();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    @Test
    void readsTheStreamWithOffsetsAndRefetchesResourcesAfter401() throws Exception {
        final CrowdStrikeClientFactory factory = new CrowdStrikeClientFactory(mapper, vendor.client);
        // "id" and "secret" produce exactly the form body the token branch accepts.
        assertEquals("{\"result\":\"valid\"}", factory.checkCredentials("id", "secret", vendor.baseUrl()));
        assertThrows(BadRequestException.class, () -> factory.checkCredentials("id", "wrong", vendor.baseUrl()));

        final List<RawMessage> received = new ArrayList<>();
        final MessageInput input = new MessageInput(new MetricRegistry(), new Configuration(Map.of()), null, new LocalMetricRegistry(),
                null, null, new MessageInput.Descriptor("CrowdStrike", false, ""), null);
        // Messages the reader hands to the input are collected in received through this callback.
        input.launch(received::add);
        final CrowdStrikeClient client = factory.create("id", "secret", vendor.baseUrl(), false, input.getInputFailureRecorder());
        final List<FeedResource> resources = client.fetchFeedResources("app");
        final CrowdStrikeTransport transport = new CrowdStrikeTransport(new Configuration(Map.of()), new EventBus(),
                new LocalMetricRegistry(), factory, null);
        // The starting offset 0L shows up as offset=0 in the first stream request.
        final ResourceStreamReader reader = new ResourceStreamReader(mapper, input, transport, input.getInputFailureRecorder(),
                client, resources.get(0), 0L, "app");

        reader.run();
        assertEquals(2, received.size());
        // The offset is the last event's metadata offset (17), not the number of messages read
        // (2).
        assertEquals(17L, reader.getOffset());
        assertEquals(IOState.Type.RUNNING, input.getInputFailureRecorder().getState(), "the stream's normal end is no failure");
        // The earlier entries come from the credential checks and from resource discovery; the
        // stream itself is read with the session token, not the bearer.
        assertEquals("GET /stream/1?offset=0 Token s1", requests.get(4));
        // The refresh call uses the OAuth bearer, while the stream request above uses the session
        // token.
        assertEquals("POST /refresh/1 Bearer t1", requests.get(5), "interval 0: session refreshed before reading");

        streamUnauthorized = true;
        // This run gets 401 from the stream and must leave the stored offset at 17.
        reader.run();
        streamUnauthorized = false;
        // Clearing makes index 0 the first request of the next run.
        requests.clear();
        reader.run();
        assertEquals("GET /sensors/entities/datafeed/v2?format=json&appId=app Bearer t1", requests.get(0), "401: resources fetched again");
        // After the 401, the next run rediscovers resources first and then reads from offset 17
        // with the same session token.
        assertEquals("GET /stream/1?offset=17 Token s1", requests.get(1), "resumes at the stored offset");
    }
}
