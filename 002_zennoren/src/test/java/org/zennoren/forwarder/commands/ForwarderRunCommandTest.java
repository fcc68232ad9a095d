/*
 * Starts one server with the forwarder plug-in and one forwarder from a written configuration
 * file, once for the whole class, then checks how they talk. The checks cover gRPC control calls,
 * raw TCP lines that travel through the journal into search, state reports stored on the server,
 * and the forwarder's local HTTP API. All tests share the static fields, so no test stops or
 * reconfigures the running forwarder; the two failure tests build their own API service or
 * configuration instead. Reports and indexing happen asynchronously, so assertions on them go
 * through await(), which retries for about ten seconds.
 */
package org.zennoren.forwarder.commands;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.EventBus;
import com.google.common.net.HostAndPort;
import com.google.common.util.concurrent.ServiceManager;
import com.google.inject.Injector;
import com.mongodb.client.model.Filters;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.graylog2.bootstrap.preflight.PreflightCheckException;
import org.graylog2.database.MongoConnection;
import org.graylog2.indexer.results.ResultMessage;
import org.graylog2.indexer.searches.Searches;
import org.graylog2.indexer.searches.SearchesConfig;
import org.graylog2.inputs.InputService;
import org.graylog2.shared.journal.Journal;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.forwarder.ControlServiceGrpc;
import org.zennoren.forwarder.StateReportRequest;
import org.zennoren.forwarder.grpc.ForwarderCallCredentials;
import org.zennoren.forwarder.rest.RestApiService;
import org.zennoren.metrics.prometheus.PrometheusExporter;
import org.zennoren.plugins.forwarder.ForwarderPluginModule;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.zennoren.testing.TestHost.freePort;

/**
 * The forwarder as "forwarder run -f <file>" starts it, with two inputs, against the server with the forwarder
 * plug-in (the host start) on 127.0.0.1, using a token of the forwarder user made over REST.
 */
class ForwarderRunCommandTest {
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Set once in start() and shared by every test; nothing resets them between tests.
     */
    private static TestHost server;
    private static Injector forwarder;
    private static String forwarderId;
    /**
     * API token of the forwarder user. It goes into forwarder.conf and is reused by the gRPC test,
     * where it passes authentication while the sender id still matches no forwarder.
     */
    private static String token;
    /**
     * Server-side control port, set as forwarder_configuration_port on both sides; the gRPC test
     * also calls it directly.
     */
    private static int controlPort;
    private static int inputPort;
    /**
     * Port of the forwarder's local HTTP API; localApiOnATakenAddressFailsItsStart binds a second
     * service to it on purpose.
     */
    private static int apiPort;

    @BeforeAll
    static void start() throws Exception {
        // Only the configuration needs the message port, so it stays local; the server gets it
        // here and the forwarder gets it through config().
        final int messagePort = freePort();
        controlPort = freePort();
        inputPort = freePort();
        apiPort = freePort();
        server = TestHost.start(Map.of("forwarder_user", "fwd-run", "forwarder_message_transmission_port", String.valueOf(messagePort),
                "forwarder_configuration_port", String.valueOf(controlPort)), new ForwarderPluginModule());
        // The user in the path must equal forwarder_user above; json() fails the setup unless the
        // answer is 200.
        token = json(server.hostRequest("POST", "/users/fwd-run/tokens/run-test", null)).get("token").asText();
        // Registers the forwarder with node id run-node. The id file written below holds the same
        // value, which ties the forwarder's reports to this registration; the state test checks
        // this through forwarderId and a node_id lookup.
        forwarderId = json(server.request("POST", "/forwarder/forwarders", "{\"title\":\"run\",\"node_id\":\"run-node\"}")).get("id").asText();
        final Path dataDir = Files.createTempDirectory("forwarder");
        Files.writeString(dataDir.resolve("forwarder-node-id"), "run-node");
        // An empty extra leaves a blank last line. The returned injector is how the tests reach
        // the forwarder's journal, services and event bus.
        forwarder = ForwarderRunCommand.start(config(dataDir, messagePort, controlPort, "").toString());
    }

    @AfterAll
    static void stop() {
        // Stops every service the forwarder's ServiceManager holds and blocks until all of them
        // have stopped.
        forwarder.getInstance(ServiceManager.class).stopAsync().awaitStopped();
    }

    /**
     * Writes forwarder.conf into dataDir and returns its path. It reads the static token and
     * apiPort, so it must run after start() has set them. Each call takes a fresh free port for
     * the second raw TCP input. The one-second reporting interval keeps the polling waits short.
     * extra becomes the last line, which is how the preflight test adds its own
     * message_journal_dir.
     */
    private static Path config(Path dataDir, int messagePort, int controlPort, String extra) throws Exception {
        return Files.writeString(dataDir.resolve("forwarder.conf"), String.join("\n",
                "forwarder_server_hostname = 127.0.0.1",
                "forwarder_message_transmission_port = " + messagePort,
                "forwarder_configuration_port = " + controlPort,
                "forwarder_grpc_enable_tls = false",
                "forwarder_grpc_api_token = " + token,
                "forwarder_state_reporting_interval = 1s",
                "forwarder_api_enabled = true",
                "forwarder_api_tcp_bind_address = 127.0.0.1:" + apiPort,
                "forwarder_api_socket_permissions = rw-------",
                "data_dir = " + dataDir,
                "message_journal_dir = " + dataDir.resolve("journal"),
                "raw_tcp_inputs = 127.0.0.1:" + inputPort + ",127.0.0.1:" + freePort(),
                extra));
    }

    @Test
    void callsWithAWrongTokenOrFromAnUnregisteredNodeAreRefused() throws Exception {
        // A plaintext channel straight to the server's control port, bypassing the forwarder.
        final ManagedChannel channel = ManagedChannelBuilder.forAddress("127.0.0.1", controlPort).usePlaintext().build();
        final StateReportRequest report = StateReportRequest.newBuilder().setSenderId("unregistered-node").build();
        try {
            // Here both the token and the sender are wrong, yet the answer is UNAUTHENTICATED, so
            // the token is judged before the sender id.
            assertEquals(Status.Code.UNAUTHENTICATED, refusal(() -> ControlServiceGrpc.newBlockingStub(channel)
                    .withCallCredentials(new ForwarderCallCredentials("wrong-token")).reportState(report)));
            // With the valid token the call gets past authentication and is refused only because
            // no forwarder has node id unregistered-node.
            assertEquals(Status.Code.NOT_FOUND, refusal(() -> ControlServiceGrpc.newBlockingStub(channel)
                    .withCallCredentials(new ForwarderCallCredentials(token)).reportState(report)));
        } finally {
            // In finally, so the channel is closed even when an assertion fails.
            channel.shutdownNow();
        }
        // Read without json(), which would fail on any status other than 200.
        assertEquals(404, server.hostRequest("POST", "/users/no-such-user/tokens/t", null).statusCode());
    }

    @Test
    void forwardedLinesAreIndexedAndTheAcknowledgedOffsetIsCommitted() throws Exception {
        // Leaving the block closes the socket. Both lines end in a newline, and the test expects
        // each of them as one message.
        try (Socket socket = new Socket("127.0.0.1", inputPort); OutputStream out = socket.getOutputStream()) {
            out.write("first line\nsecond line\n".getBytes(StandardCharsets.UTF_8));
        }
        final Journal journal = forwarder.getInstance(Journal.class);
        // Polls until the journal's committed offset is 1, the value expected once the server has
        // acknowledged what was sent; searching earlier could find nothing.
        await(() -> journal.getCommittedOffset() == 1);
        final List<ResultMessage> found = server.get(Searches.class).search(SearchesConfig.builder().query("source:127.0.0.1").build()).getResults();
        // Sorted, so the order of search results does not matter.
        assertEquals(List.of("first line", "second line"), found.stream().map(result -> result.getMessage().getMessage()).sorted().toList());
    }

    @Test
    void stateReportsShowBothInputsAndMarkTheForwarderConnected() throws Exception {
        // Waits for one state per configured raw TCP input, since reports arrive only every
        // second.
        await(() -> inputStates().size() == 2);
        final List<String> inputIds = forwarder.getInstance(InputService.class).all().stream().map(input -> input.getId()).toList();
        for (JsonNode state : inputStates()) {
            // Each reported input id must belong to the forwarder's own InputService; the state
            // JSON is the failure message.
            assertTrue(inputIds.contains(state.get("input_id").asText()), state.toString());
            assertEquals("RUNNING", state.get("state").asText());
            // Sorted metric names of each input, so only the set of names is compared.
            assertEquals(List.of("incomingMessages", "rawSize"), state.get("metrics").findValuesAsText("name").stream().sorted().toList());
        }
        // The state filter must list exactly the forwarder registered in start().
        final JsonNode connected = json(server.request("GET", "/forwarder/forwarders?state=connected", null)).get("forwarders");
        assertEquals(List.of(forwarderId), connected.findValuesAsText("id"));
        // Read straight from the forwarders collection to check what the server persisted, not
        // only what REST returns.
        final Document stored = server.get(MongoConnection.class).getMongoDatabase().getCollection("forwarders")
                .find(Filters.eq("node_id", "run-node")).first();
        assertEquals("incomingMessages", stored.getList("metrics", Document.class).get(0).getString("name"));
    }

    @Test
    void localApiAnswersHealthInputsAndMetrics() throws Exception {
        final HttpResponse<String> health = get("/api/health");
        assertEquals(200, health.statusCode());
        // A substring check on the raw body, so it depends on the exact key order and spacing of
        // the JSON.
        assertTrue(health.body().contains("\"upstream\":{\"healthy\":true}"), health.body());
        final HttpResponse<String> inputs = get("/api/inputs");
        assertTrue(inputs.body().contains("\"title\":\"Raw TCP 127.0.0.1:" + inputPort + "\""), inputs.body());
        // Polled because the ReportState counter may not exist until a report has gone out.
        await(() -> get("/api/metrics/prometheus").body().contains("ControlService_ReportState_invocations"));
    }

    @Test
    void oneForwarderEventBusWithTheDeadEventListener() {
        final EventBus eventBus = forwarder.getInstance(EventBus.class);
        assertEquals("forwarder-eventbus", eventBus.identifier());
        // A second lookup returns the same instance, so the bus is bound as a single instance.
        assertSame(eventBus, forwarder.getInstance(EventBus.class));
        // No subscriber takes a String, so Guava reposts it as a dead event; the test passes as
        // long as posting does not throw.
        eventBus.post("no subscriber");
    }

    @Test
    void localApiOnATakenAddressFailsItsStart() {
        // A second API service on the address the running forwarder already listens on.
        final RestApiService api = new RestApiService(HostAndPort.fromParts("127.0.0.1", apiPort), Path.of("unused"), Set.of(),
                forwarder.getInstance(ObjectMapper.class), forwarder.getInstance(PrometheusExporter.class), forwarder);
        // Guava's awaitRunning throws IllegalStateException when a service fails instead of
        // reaching RUNNING, which is how the bind failure surfaces.
        assertThrows(IllegalStateException.class, () -> api.startAsync().awaitRunning());
    }

    @Test
    void failingJournalPreflightCheckStopsTheStart() throws Exception {
        final Path dataDir = Files.createTempDirectory("forwarder");
        // A regular file named file; no directory can be created below it, so the journal check
        // must fail.
        Files.writeString(dataDir.resolve("file"), "");
        // Fresh ports keep this start away from the running forwarder; the extra line puts the
        // journal directory under the file.
        final Path file = config(dataDir, freePort(), freePort(), "message_journal_dir = " + dataDir.resolve("file/journal"));
        assertThrows(PreflightCheckException.class, () -> ForwarderRunCommand.start(file.toString()));
    }

    /**
     * Wraps checked exceptions so the method can run inside the BooleanSupplier given to await().
     */
    private static JsonNode inputStates() {
        try {
            return json(server.request("GET", "/forwarder/inputstates/forwarder/" + forwarderId, null)).get("states");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonNode json(HttpResponse<String> response) throws Exception {
        // The body is the failure message, so a refused call shows the server's error text.
        assertEquals(200, response.statusCode(), response.body());
        return JSON.readTree(response.body());
    }

    private static Status.Code refusal(Callable<?> call) {
        // Fails unless the call throws StatusRuntimeException, and returns its gRPC status code,
        // for example UNAUTHENTICATED.
        return assertThrows(StatusRuntimeException.class, call::call).getStatus().getCode();
    }

    private static HttpResponse<String> get(String path) {
        // A new HttpClient per request; checked exceptions are wrapped so the method can run
        // inside await().
        try {
            return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + apiPort + path)).build(),
                    HttpResponse.BodyHandlers.ofString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 checks 100 ms apart, about ten seconds, stopping early once the condition
        // holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        // One last check, so a condition that became true during the final sleep still passes,
        // while a timeout fails here.
        assertTrue(condition.getAsBoolean());
    }
}
