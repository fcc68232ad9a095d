/*
 * Tests the Azure logs input on a test host with the license and integrations modules installed.
 * Launching the registered input must fail its license check. A processed event must be split into
 * one raw message per record, and the codec must decode each into fields. The transport must stop
 * and restart its processor as ThrottleState events arrive. One host, started once, is shared by
 * all tests.
 */
package org.zennoren.enterprise.integrations.azure;

import com.codahale.metrics.MetricRegistry;
import com.google.common.eventbus.EventBus;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.graylog2.plugin.LocalMetricRegistry;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.ThrottleState;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.inputs.MisfireException;
import org.graylog2.plugin.journal.RawMessage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.enterprise.integrations.EnterpriseIntegrationsModule;
import org.zennoren.enterprise.integrations.azure.external.AzureLogsProcessor;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class AzureLogsTest {
    private static TestHost host;
    /**
     * Shared by all three tests. The connection string targets the loopback address, so no
     * external hub is named.
     */
    private static final Configuration CONFIG = new Configuration(Map.of(
            AzureLogsInput.CK_EVENT_HUB_NAME, "hub", AzureLogsInput.CK_CONSUMER_GROUP, "$Default",
            AzureLogsInput.CK_CONNECTION_STRING, "Endpoint=sb://127.0.0.1/;SharedAccessKeyName=k;SharedAccessKey=s",
            "throttling_allowed", true));

    @BeforeAll
    static void start() throws Exception {
        // Starts once for the whole class with an empty settings map and no license given, which
        // the first test relies on.
        host = TestHost.start(Map.of(), new LicenseModule(), new EnterpriseIntegrationsModule());
    }

    @Test
    void inputRefusesToLaunchWithoutLicense() {
        // Fetches the input factory map bound in the injector, keyed by the input class's
        // canonical name, so the input is created as the server would create it.
        final Map<String, MessageInput.Factory<? extends MessageInput>> inputs = host.injector.getInstance(
                Key.get(new TypeLiteral<Map<String, MessageInput.Factory<? extends MessageInput>>>() {}));
        final MessageInput input = inputs.get(AzureLogsInput.class.getCanonicalName()).create(CONFIG);
        // Launch must fail with the license message before any processing starts.
        final MisfireException e = assertThrows(MisfireException.class, () -> input.launch(raw -> { }));
        assertEquals(AzureLogsInput.LICENSE_CHECK_FAILED_MESSAGE, e.getMessage());
    }

    @Test
    void eventRecordsBecomeMessagesThroughTheCodec() throws Exception {
        final AzureLogsCodec codec = host.get(AzureLogsCodec.Factory.class).create(CONFIG);
        final List<RawMessage> received = new ArrayList<>();
        // Built by hand around the codec; launch below registers received::add as the sink for raw
        // messages.
        final MessageInput input = new MessageInput(new MetricRegistry(), CONFIG, null, new LocalMetricRegistry(), codec,
                null, new MessageInput.Descriptor("test", false, ""), null);
        input.launch(received::add);

        // Feeds one event holding two records; the processor must emit one raw message per record.
        host.get(AzureLogsProcessor.Factory.class).create(input, input.getInputFailureRecorder()).handleEvent((
                "{\"records\":[{\"time\":\"2024-05-01T10:00:00Z\",\"category\":\"SignInLogs\",\"durationMs\":12},"
                        + "{\"category\":\"AuditLogs\"}]}").getBytes(StandardCharsets.UTF_8));

        assertEquals(2, received.size());
        final Message first = codec.decode(received.get(0));
        assertEquals("SignInLogs", first.getField("category"));
        // durationMs must stay numeric. The time field must become the message timestamp in UTC
        // with milliseconds.
        assertEquals(12, first.getField("durationMs"));
        assertEquals("2024-05-01T10:00:00.000Z", first.getTimestamp().toString());
        // The second record has no time field, so only its category is checked.
        assertEquals("AuditLogs", codec.decode(received.get(1)).getField("category"));
    }

    @Test
    void transportStopsAndRestartsTheProcessorOnThrottling() throws Exception {
        final AtomicInteger starts = new AtomicInteger();
        final AtomicInteger stops = new AtomicInteger();
        final EventBus eventBus = new EventBus();
        // The factory returns a processor subclass whose start and stop only count calls, so no
        // Event Hub connection is made.
        final AzureLogsTransport transport = new AzureLogsTransport(CONFIG, eventBus, new LocalMetricRegistry(),
                (input, recorder) -> new AzureLogsProcessor(input, recorder, null) {
                    @Override
                    public synchronized void start() {
                        starts.incrementAndGet();
                    }

                    @Override
                    public synchronized void stop() {
                        stops.incrementAndGet();
                    }
                });
        final MessageInput input = new MessageInput(new MetricRegistry(), CONFIG, transport, new LocalMetricRegistry(), null,
                null, new MessageInput.Descriptor("test", false, ""), null);

        // Posted before launch, so the transport must not start the processor at launch.
        eventBus.post(new ThrottleState(true));
        input.launch(raw -> { });
        assertEquals(0, starts.get(), "throttled at launch: processor deferred");
        eventBus.post(new ThrottleState(false));
        // Lifting the throttle starts the processor once.
        assertEquals(1, starts.get());
        eventBus.post(new ThrottleState(true));
        // A repeated throttle event must not stop the processor again: two posts give one stop.
        eventBus.post(new ThrottleState(true));
        assertEquals(1, stops.get());
        eventBus.post(new ThrottleState(false));
        // The second unthrottle restarts the processor, for two starts in total.
        assertEquals(2, starts.get());
        input.stop();
        // Stopping the input stops the running processor, for two stops in total.
        assertEquals(2, stops.get());
    }
}
