package org.zennoren.forwarder.commands;

import com.google.common.eventbus.EventBus;
import com.google.common.util.concurrent.ServiceManager;
import com.google.inject.Injector;

import io.grpc.Server;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.graylog2.bootstrap.preflight.PreflightCheckException;
import org.graylog2.shared.journal.Journal;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.forwarder.InputState;
import org.zennoren.forwarder.StateReportRequest;
import standins.ForwarderUpstream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The forwarder as "forwarder run -f <file>" starts it, against the upstream stand-in on 127.0.0.1. */
class ForwarderRunCommandTest {
    private static final ForwarderUpstream upstream = new ForwarderUpstream();
    private static Server upstreamServer;
    private static Injector forwarder;
    private static int inputPort;
    private static int apiPort;

    @BeforeAll
    static void start() throws Exception {
        final int messagePort = freePort();
        final int controlPort = freePort();
        inputPort = freePort();
        apiPort = freePort();
        upstreamServer = upstream.start("test-token", messagePort, controlPort);
        forwarder = ForwarderRunCommand.start(config(Files.createTempDirectory("forwarder"), messagePort, controlPort, "").toString());
    }

    @AfterAll
    static void stop() {
        forwarder.getInstance(ServiceManager.class).stopAsync().awaitStopped();
        upstreamServer.shutdownNow();
    }

    private static Path config(Path dataDir, int messagePort, int controlPort, String extra) throws Exception {
        return Files.writeString(dataDir.resolve("forwarder.conf"), String.join("\n",
                "forwarder_server_hostname = 127.0.0.1",
                "forwarder_message_transmission_port = " + messagePort,
                "forwarder_configuration_port = " + controlPort,
                "forwarder_grpc_enable_tls = false",
                "forwarder_grpc_api_token = test-token",
                "forwarder_state_reporting_interval = 1s",
                "forwarder_api_enabled = true",
                "forwarder_api_tcp_bind_address = 127.0.0.1:" + apiPort,
                "forwarder_api_socket_permissions = rw-------",
                "data_dir = " + dataDir,
                "message_journal_dir = " + dataDir.resolve("journal"),
                "raw_tcp_inputs = 127.0.0.1:" + inputPort,
                extra));
    }

    @Test
    void forwardsJournaledLinesAndCommitsTheAcknowledgedOffset() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", inputPort); OutputStream out = socket.getOutputStream()) {
            out.write("first line\nsecond line\n".getBytes(StandardCharsets.UTF_8));
        }
        final Journal journal = forwarder.getInstance(Journal.class);
        await(() -> journal.getCommittedOffset() == 1);
        assertEquals(2, upstream.messages.size());
        assertTrue(upstream.messages.get(0).contains("\"message\":\"first line\""), upstream.messages.get(0));
        assertTrue(upstream.messages.get(1).contains("\"source\":\"127.0.0.1\""), upstream.messages.get(1));
    }

    @Test
    void reportsTheInputStateAndMetersToTheControlService() throws Exception {
        await(() -> !upstream.stateReports.isEmpty());
        final StateReportRequest report = StateReportRequest.parseFrom(upstream.stateReports.get(0));
        assertEquals(1, report.getInputStateReportsCount());
        final StateReportRequest.InputStateReport input = report.getInputStateReports(0);
        assertEquals(InputState.RUNNING, input.getState());
        assertEquals("incomingMessages", input.getMetrics(0).getName());
        assertEquals("rawSize", input.getMetrics(1).getName());
        assertEquals("incomingMessages", report.getMetrics(0).getName());
    }

    @Test
    void localApiAnswersHealthInputsAndMetrics() throws Exception {
        final HttpResponse<String> health = get("/api/health");
        assertEquals(200, health.statusCode());
        assertTrue(health.body().contains("\"upstream\":{\"healthy\":true}"), health.body());
        final HttpResponse<String> inputs = get("/api/inputs");
        assertTrue(inputs.body().contains("\"title\":\"Raw TCP 127.0.0.1:" + inputPort + "\""), inputs.body());
        await(() -> get("/api/metrics/prometheus").body().contains("ControlService_ReportState_invocations"));
    }

    @Test
    void oneForwarderEventBusWithTheDeadEventListener() {
        final EventBus eventBus = forwarder.getInstance(EventBus.class);
        assertEquals("forwarder-eventbus", eventBus.identifier());
        assertSame(eventBus, forwarder.getInstance(EventBus.class));
        eventBus.post("no subscriber");
    }

    @Test
    void failingJournalPreflightCheckStopsTheStart() throws Exception {
        final Path dataDir = Files.createTempDirectory("forwarder");
        Files.writeString(dataDir.resolve("file"), "");
        final Path file = config(dataDir, freePort(), freePort(), "message_journal_dir = " + dataDir.resolve("file/journal"));
        assertThrows(PreflightCheckException.class, () -> ForwarderRunCommand.start(file.toString()));
    }

    private static HttpResponse<String> get(String path) {
        try {
            return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + apiPort + path)).build(),
                    HttpResponse.BodyHandlers.ofString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
