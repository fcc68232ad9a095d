/*
 * Starts one host with the licence and enterprise integration modules plus a module that binds
 * OkHttpClient to vendor.client, so the Salesforce clients send their HTTP to a mock dispatcher.
 * The dispatcher answers the token request, a query returning one EventLogFile record, and that
 * record's CSV log. The limitExceeded flag turns every non-token request into a 403. One test
 * creates the input from the registry map and launches it directly. Another drives create, list
 * and delete over the host's /system/inputs REST API. The third checks that the request limit
 * marks the recorder failing. The static state is shared by all tests in the class.
 */
package org.zennoren.enterprise.integrations.salesforce;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.OptionalBinder;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.graylog2.plugin.IOState;
import org.graylog2.plugin.InputFailureRecorder;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.PluginModule;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.journal.RawMessage;
import org.graylog2.shared.inputs.InputRegistry;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.enterprise.integrations.EnterpriseIntegrationsModule;
import org.zennoren.enterprise.integrations.VendorServer;
import org.zennoren.enterprise.integrations.salesforce.external.SalesforceClientFactory;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Salesforce input from the host's input registry, polling a Salesforce stand-in. */
class SalesforceInputTest {
    /**
     * A plain mapper, used only to read REST response bodies in the assertions.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static VendorServer vendor;
    private static TestHost host;
    /**
     * Appended on the dispatcher thread; each entry is the decoded q parameter followed by the
     * Authorization header.
     */
    private static final List<String> queries = new CopyOnWriteArrayList<>();
    /**
     * Volatile so a value set on the test thread is seen by the dispatcher thread.
     */
    private static volatile boolean limitExceeded;

    @BeforeAll
    static void start() throws Exception {
        vendor = new VendorServer();
        vendor.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                final String path = request.getPath();
                if (path.startsWith("/services/oauth2/token")) {
                    // issued_at is the current time in milliseconds, sent as a string.
                    return json("{\"access_token\":\"sftok\",\"issued_at\":\"" + System.currentTimeMillis() + "\"}");
                } else if (limitExceeded) {
                    return new MockResponse().setResponseCode(403).setBody("[{\"errorCode\":\"REQUEST_LIMIT_EXCEEDED\"}]");
                } else if (path.startsWith("/services/data/v58.0/query")) {
                    queries.add(request.getRequestUrl().queryParameter("q") + " " + request.getHeader("Authorization"));
                    // The single record's LogFile path matches the next branch, so the client goes
                    // on to download that file.
                    return json("{\"totalSize\":1,\"done\":true,\"records\":[{\"LogFile\":\"/services/data/v58.0/sobjects/EventLogFile/0AT1/LogFile\"}]}");
                } else if (path.equals("/services/data/v58.0/sobjects/EventLogFile/0AT1/LogFile")) {
                    // A header row and two quoted rows; "/a,b" holds a comma inside quotes and
                    // must stay one value, and columns such as USER_NAME become fields such as
                    // user_name.
                    return new MockResponse().setBody("\"EVENT_TYPE\",\"TIMESTAMP_DERIVED\",\"USER_NAME\",\"URI\"\n"
                            + "\"Login\",\"2024-05-01T10:00:00.000Z\",\"ann@acme.example\",\"/a,b\"\n"
                            + "\"Login\",\"2024-05-01T10:05:00.000Z\",\"bob@acme.example\",\"/\"\n");
                }
                // Any other path gets 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        host = TestHost.start(Map.of(), new LicenseModule(), new EnterpriseIntegrationsModule(), new PluginModule() {
            @Override
            protected void configure() {
                // setBinding replaces whatever OkHttpClient the host would otherwise bind, so
                // every client the factory builds uses vendor.client.
                OptionalBinder.newOptionalBinder(binder(), OkHttpClient.class).setBinding().toInstance(vendor.client);
            }
        });
    }

    @AfterAll
    static void stop() throws Exception {
        vendor.close();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    @Test
    void inputPollsEventLogFilesAndEachRowBecomesAMessage() throws Exception {
        assertEquals("{\"result\":\"valid\"}", host.get(SalesforceClientFactory.class).checkCredentials("id", "secret", "acme"));

        final Map<String, MessageInput.Factory<? extends MessageInput>> inputs = host.injector.getInstance(
                Key.get(new TypeLiteral<Map<String, MessageInput.Factory<? extends MessageInput>>>() {}));
        // Input factories are keyed by the input class's canonical name.
        final MessageInput input = inputs.get(SalesforceInput.class.getCanonicalName()).create(new Configuration(Map.of(
                SalesforceInput.CK_INSTANCE_NAME, "acme", SalesforceInput.CK_CLIENT_ID, "id", SalesforceInput.CK_CLIENT_SECRET, "secret",
                SalesforceInput.CK_EVENT_TYPES, "Login")));
        final List<RawMessage> received = new CopyOnWriteArrayList<>();
        input.launch(received::add);
        // Polls every 100 ms for up to 100 rounds (about 10 seconds) until both rows have arrived.
        for (int i = 0; i < 100 && received.size() < 2; i++) {
            Thread.sleep(100);
        }
        // Stopping before the assertions keeps later polls from adding messages.
        input.stop();

        assertEquals(2, received.size());
        // The first query filters on the configured event type and on LogDate from some start
        // time, and it carries the token the dispatcher issued.
        assertTrue(queries.get(0).startsWith("SELECT LogFile FROM EventLogFile WHERE EventType = 'Login' AND LogDate >= "), queries.get(0));
        assertTrue(queries.get(0).endsWith(" Bearer sftok"), queries.get(0));
        // Raw messages are decoded with the input's own codec; TIMESTAMP_DERIVED becomes the
        // message timestamp.
        final Message first = input.getCodec().decode(received.get(0));
        assertEquals("ann@acme.example", first.getField("user_name"));
        assertEquals("/a,b", first.getField("uri"));
        assertEquals(new DateTime(2024, 5, 1, 10, 0, DateTimeZone.UTC), first.getTimestamp());
    }

    @Test
    void inputCreatedOverRestIsStoredLaunchedListedAndDeleted() throws Exception {
        final String type = SalesforceInput.class.getCanonicalName();
        // This configuration has no client secret.
        final String configuration = "\"salesforce_instance_name\":\"acme\",\"salesforce_client_id\":\"id\",\"salesforce_event_types\":\"Login\","
                + "\"salesforce_polling_interval\":60,\"salesforce_token_expires_in\":2";
        // Without the secret the create request is refused with 400, and an unknown input type is
        // refused with 400 as well.
        assertEquals(400, host.hostRequest("POST", "/system/inputs", "{\"title\":\"sf\",\"type\":\"" + type + "\",\"configuration\":{" + configuration + "}}").statusCode());
        assertEquals(400, host.hostRequest("POST", "/system/inputs", "{\"title\":\"sf\",\"type\":\"org.example.NoInput\",\"configuration\":{}}").statusCode());

        final HttpResponse<String> created = host.hostRequest("POST", "/system/inputs", "{\"title\":\"sf\",\"type\":\"" + type + "\",\"configuration\":{"
                + configuration + ",\"salesforce_client_secret\":\"secret\"}}");
        assertEquals(201, created.statusCode());
        // The id of the created input is read from the 201 response body.
        final String id = MAPPER.readTree(created.body()).get("id").asText();
        // Waits until both rows are indexed, which shows the stored input was launched and polled
        // through the host.
        TestHost.await(() -> host.indexed("user_name", "bob@acme.example").size() == 1);
        assertEquals("/a,b", host.indexed("user_name", "ann@acme.example").get(0).getString("uri"));
        final JsonNode listed = MAPPER.readTree(host.hostRequest("GET", "/system/inputs", null).body()).get("inputs").get(0);
        // The listing shows the one created input, with its id, title and type, in the RUNNING
        // state.
        assertEquals(List.of(id, "sf", type, "RUNNING"), List.of(listed.get("id").asText(), listed.get("title").asText(),
                listed.get("type").asText(), listed.get("state").asText()));

        // Deleting answers 204; afterwards the listing is empty and the registry reports the input
        // STOPPED.
        assertEquals(204, host.hostRequest("DELETE", "/system/inputs/" + id, null).statusCode());
        assertEquals(0, MAPPER.readTree(host.hostRequest("GET", "/system/inputs", null).body()).get("total").asInt());
        assertEquals(IOState.Type.STOPPED, host.get(InputRegistry.class).getInputState(id).getState());
    }

    @Test
    void requestLimitIsNotRetriedAndMarksTheInputFailing() throws Exception {
        // A recorder of its own is passed to getClient so its state can be checked after the
        // failure.
        final InputFailureRecorder recorder = new InputFailureRecorder();
        limitExceeded = true;
        try {
            // Every data request now gets 403 with REQUEST_LIMIT_EXCEEDED, and fetchContent ends
            // in a RuntimeException.
            assertThrows(RuntimeException.class, () -> host.get(SalesforceClientFactory.class)
                    .getClient("id", "secret", "acme", null, true, recorder, 2).fetchContent(DateTime.now(DateTimeZone.UTC), "Login"));
        } finally {
            // Reset in finally because the dispatcher is shared, and other tests must not get 403
            // answers.
            limitExceeded = false;
        }
        // The limit error leaves the recorder in the FAILING state.
        assertEquals(IOState.Type.FAILING, recorder.getState());
    }
}
