/*
 * Drives anomaly detection end to end through DetectorResource against a local anomaly detection
 * server: creating, validating, starting, updating, disabling and deleting detectors, searching
 * stored anomaly results, and the status sync that repairs configs whose server-side detector is
 * missing or unlinked. All tests share one host and one server started once, so detectors are
 * given distinct names and lists are filtered by name. Each config pairs a stored detector
 * definition with the server's detector id, an event definition id and a current status, and the
 * tests check those links after each step.
 */
package org.zennoren.plugins.securityapp.anomaly;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.ServerErrorException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.events.processor.DBEventDefinitionService;
import org.zennoren.events.processor.EventDefinition;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfig;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfigService;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorDefinition;
import org.zennoren.plugins.securityapp.anomaly.config.FeatureField;
import org.zennoren.plugins.securityapp.anomaly.model.AnomalySearchResults;
import org.zennoren.plugins.securityapp.anomaly.rest.DetectorConfigUpdateRequest;
import org.zennoren.plugins.securityapp.anomaly.rest.DetectorResource;
import org.zennoren.testing.TestHost;
import standins.AnomalyDetectionServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Anomaly detection against the anomaly detection API stand-in on 127.0.0.1. */
class AnomalyDetectionModuleTest {
    private static AnomalyDetectionServer openSearch;
    private static TestHost host;
    private static DetectorResource resource;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server pick a free port, which is then read back to build the URI the
        // module is configured with.
        openSearch = new AnomalyDetectionServer(0);
        host = TestHost.start(Map.of(AnomalyDetectionConfiguration.OPENSEARCH_URI, "http://127.0.0.1:" + openSearch.port()),
                new LicenseModule(), new AnomalyDetectionModule());
        resource = host.get(DetectorResource.class);
    }

    @AfterAll
    static void stop() {
        openSearch.close();
    }

    /**
     * These defaults sit on the lower limits the validation test checks: a 10 minute interval, 1
     * minute window delay and shingle size 8 within 1 to 60, so changing one field below a limit
     * is enough to make a definition invalid.
     */
    static DetectorDefinition.Builder definition(String name) {
        return DetectorDefinition.builder().name(name).title(name + " title").description("bytes per host")
                .timeField("timestamp").indices(List.of("graylog_*")).detectorIntervalMinutes(10).windowDelayMinutes(1).shingleSize(8)
                .featureFields(List.of(FeatureField.builder().featureName("bytes").fieldName("bytes").operation("sum").build()));
    }

    private static DetectorConfig config(String name) {
        return host.get(DetectorConfigService.class).getConfigurationByName(name).orElseThrow();
    }

    /**
     * The same request type serves both detector status and event definition status updates.
     */
    private static DetectorConfigUpdateRequest status(String id, boolean enabled) {
        return DetectorConfigUpdateRequest.Builder.builder().id(id).enabled(enabled).build();
    }

    @Test
    void restAnswers402WithoutSecurityLicense() throws Exception {
        // Over HTTP the endpoint answers 402 because no security license is installed, while the
        // other tests call the resource directly and succeed.
        assertEquals(402, host.request("GET", "/detectors/config", null).statusCode());
    }

    @Test
    void manageStartSearchAndStopADetector() throws Exception {
        resource.createDetectorDefinition(definition("traffic").build());
        final String id = config("traffic").id();
        // Filtering by name keeps configs created by other tests on the shared host out of the
        // comparison.
        assertEquals(List.of("traffic"), resource.getAnomalyDetectorConfig().stream().map(DetectorConfig::name).filter("traffic"::equals).toList());

        // Enabling creates the detector on the server and reports RUNNING.
        assertEquals("RUNNING", resource.updateDetectorStatus(status(id, true)).status());
        // getDetectorConfigByName is called with the config id here and throughout.
        final DetectorConfig running = resource.getDetectorConfigByName(id);
        // The server keeps each detector's JSON keyed by its own id, which the config stores as
        // openSearchId.
        assertEquals("traffic", openSearch.detectors().get(running.openSearchId()).get("name").asText());
        assertEquals("RUNNING", resource.getDetectorProfile(running.openSearchId()).state());
        final DBEventDefinitionService eventDefinitions = host.get(DBEventDefinitionService.class);
        // Starting a detector also creates an enabled event definition linked from the config.
        assertEquals(EventDefinition.State.ENABLED, eventDefinitions.get(running.eventDefinitionId()).orElseThrow().state());

        // Only the event definition is disabled; the detector keeps running.
        resource.updateDetectorEventDefinitionStatus(status(id, false));
        assertEquals(EventDefinition.State.DISABLED, eventDefinitions.get(running.eventDefinitionId()).orElseThrow().state());
        assertFalse(resource.getDetectorConfigByName(id).eventDefinitionEnabled());

        final long now = System.currentTimeMillis();
        // The anomaly result is posted directly to the results index, with data ending now so it
        // falls inside the window searched next.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + openSearch.port() + "/.opendistro-anomaly-results/_doc"))
                .POST(HttpRequest.BodyPublishers.ofString(host.get(ObjectMapper.class).writeValueAsString(Map.ofEntries(
                        Map.entry("detector_id", running.openSearchId()), Map.entry("confidence", 0.9), Map.entry("model_id", "m1"),
                        Map.entry("schema_version", 0), Map.entry("anomaly_score", 1.5), Map.entry("execution_start_time", now),
                        Map.entry("execution_end_time", now), Map.entry("data_start_time", now - 60000), Map.entry("data_end_time", now),
                        Map.entry("anomaly_grade", 0.7), Map.entry("entity", List.of()), Map.entry("feature_data",
                                List.of(Map.of("feature_id", "f1", "feature_name", "bytes", "data", 42.0))))))).build(),
                HttpResponse.BodyHandlers.ofString());
        final OffsetDateTime time = OffsetDateTime.now();
        // The window runs from one hour before to one hour after now, starting at offset 0 with at
        // most 10 hits.
        final AnomalySearchResults results = resource.searchAnomalies(running.openSearchId(), time.minusHours(1).toString(), time.plusHours(1).toString(), 0, 10);
        assertEquals(1, results.hits().total().value());
        assertEquals(0.7, results.hits().hits().iterator().next().source().anomalyGrade());
        // A window starting an hour from now holds no result, so the time range is really applied.
        assertEquals(0, resource.searchAnomalies(running.openSearchId(), time.plusHours(1).toString(), time.plusHours(2).toString(), 0, 10).hits().total().value());

        // Updating a running detector replaces it: the server gets a new detector with a new id
        // and the new 15 minute interval, the config stays enabled, and the old event definition
        // is removed.
        resource.updateDetector(definition("traffic").title("Traffic").detectorIntervalMinutes(15).build(), id);
        final DetectorConfig updated = resource.getDetectorConfigByName(id);
        assertEquals(15, updated.detectorIntervalMinutes());
        assertTrue(updated.enabled());
        assertNotEquals(running.openSearchId(), updated.openSearchId());
        assertEquals(15, openSearch.detectors().get(updated.openSearchId()).at("/detection_interval/period/interval").asInt());
        assertTrue(eventDefinitions.get(running.eventDefinitionId()).isEmpty());

        // Disabling reports NOT CREATED, deletes the detector from the server and clears the event
        // definition link.
        assertEquals("NOT CREATED", resource.updateDetectorStatus(status(id, false)).status());
        assertFalse(openSearch.detectors().containsKey(updated.openSearchId()));
        assertNull(resource.getDetectorConfigByName(id).eventDefinitionId());

        resource.deleteDetector(id);
        assertThrows(NotFoundException.class, () -> resource.getDetectorConfigByName(id));
    }

    @Test
    void definitionsAreValidatedBeforeAnythingIsStored() {
        // Stored first so the last rejected definition below can fail on its duplicate name.
        resource.createDetectorDefinition(definition("taken").build());
        // Each case changes one field from the valid defaults, so each message is tied to exactly
        // that rule.
        assertEquals("The Detector Interval cannot be less than 10 minutes.", rejected(definition("a").detectorIntervalMinutes(9)));
        assertEquals("The Window Delay cannot be less than 1 minute.", rejected(definition("a").windowDelayMinutes(0)));
        assertEquals("The Shingle Size must be a value between 1 and 60.", rejected(definition("a").shingleSize(61)));
        assertEquals("A Feature is required.", rejected(definition("a").featureFields(List.of())));
        assertEquals("A Feature Operation is required.", rejected(definition("a").featureFields(
                List.of(FeatureField.builder().featureName("f").fieldName("x").operation("").build()))));
        // Only the repeated values are listed, joined by commas: host, src, host reports host,host
        // and leaves src out.
        assertEquals("Duplicate Category Fields found: host,host", rejected(definition("a").categoryField(List.of("host", "src", "host"))));
        assertEquals("Blank Category Fields found.", rejected(definition("a").categoryField(List.of("host", " "))));
        assertEquals("Detector with name 'taken' already exists. Detector names must be unique", rejected(definition("taken")));
        // None of the rejected definitions named a was stored, so validation runs before any
        // write.
        assertTrue(host.get(DetectorConfigService.class).getConfigurationByName("a").isEmpty());
        assertThrows(BadRequestException.class, () -> resource.updateDetectorStatus(status("000000000000000000000000", true)));
    }

    /**
     * Returns the message of the expected BadRequestException so callers compare the text of the
     * broken rule.
     */
    private static String rejected(DetectorDefinition.Builder definition) {
        return assertThrows(BadRequestException.class, () -> resource.createDetectorDefinition(definition.build())).getMessage();
    }

    @Test
    void syncRecreatesAStartedDetectorThatOpenSearchLost() {
        resource.createDetectorDefinition(definition("lost").build());
        final String id = config("lost").id();
        resource.updateDetectorStatus(status(id, true));
        final String before = config("lost").openSearchId();
        // Removing the server's detector leaves the config enabled but pointing at an id that no
        // longer exists.
        openSearch.detectors().remove(before);

        // The sync is called directly instead of waiting for it to be triggered.
        host.get(DetectorStatusSyncService.class).syncDetectorConfigStatus();

        final DetectorConfig recovered = config("lost");
        assertNotEquals(before, recovered.openSearchId());
        assertTrue(recovered.enabled());
        assertEquals("RUNNING", recovered.currentStatus());
        // The recreated detector keeps the config's name and gets a new id, which is stored back
        // into the config.
        assertEquals("lost", openSearch.detectors().get(recovered.openSearchId()).get("name").asText());
        // Disabling removes the recreated detector again so it does not stay running on the shared
        // server.
        resource.updateDetectorStatus(status(id, false));
    }

    @Test
    void syncRelinksAConfigWithoutOpenSearchIdToTheDetectorOfItsName() {
        resource.createDetectorDefinition(definition("relink").build());
        final DetectorConfig stored = config("relink");
        // The detector is created on the server through the client alone, so the stored config
        // does not know its id.
        final String openSearchId = host.get(OpenSearchClient.class)
                .createAnomalyDetector(host.get(DetectorMappingService.class).mapConfigToDetector(stored)).id();
        // The config is marked as created with DISABLED status but still has no server id, so sync
        // must find the detector by its name.
        host.get(DetectorConfigService.class).updateCurrentStatus(stored.toBuilder().wasCreated(true).build(), "DISABLED", "");

        host.get(DetectorStatusSyncService.class).syncDetectorConfigStatus();

        final DetectorConfig linked = config("relink");
        assertEquals(openSearchId, linked.openSearchId());
        assertTrue(linked.wasCreated());
        // The relinked config stays disabled; sync takes the id without starting the detector.
        assertFalse(linked.enabled());
        assertEquals("DISABLED", linked.currentStatus());
    }

    @Test
    void syncKeepsTheOpenSearchIdItFoundByName() {
        resource.createDetectorDefinition(definition("stale").build());
        final DetectorConfig stored = config("stale");
        final String openSearchId = host.get(OpenSearchClient.class)
                .createAnomalyDetector(host.get(DetectorMappingService.class).mapConfigToDetector(stored)).id();
        // The stored id gone matches no server detector, while a detector with the config's name
        // does exist.
        host.get(DetectorConfigService.class).updateCurrentStatus(stored.toBuilder().wasCreated(true).openSearchId("gone").build(), "RUNNING", "");

        host.get(DetectorStatusSyncService.class).syncDetectorConfigStatus();

        // Sync swaps the unknown id for the one found by name.
        assertEquals(openSearchId, config("stale").openSearchId());
    }

    @Test
    void startingARunningDetectorAgainLeavesOneEventDefinition() {
        resource.createDetectorDefinition(definition("twice").build());
        final String id = config("twice").id();
        resource.updateDetectorStatus(status(id, true));
        final String first = config("twice").eventDefinitionId();

        // Enabling an already running detector a second time.
        resource.updateDetectorStatus(status(id, true));

        // Either the same event definition is kept or the first is deleted, so in both cases only
        // one stays linked.
        assertTrue(first.equals(config("twice").eventDefinitionId()) || host.get(DBEventDefinitionService.class).get(first).isEmpty());
        resource.updateDetectorStatus(status(id, false));
    }

    @Test
    void anomaliesComeNewestFirstAsSearched() throws Exception {
        // Eight results whose data end times run from 1000 to 8000 ms in steps of 1000, posted
        // oldest first.
        for (long end = 1000; end <= 8000; end += 1000) {
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + openSearch.port() + "/.opendistro-anomaly-results/_doc"))
                    .POST(HttpRequest.BodyPublishers.ofString(host.get(ObjectMapper.class).writeValueAsString(Map.ofEntries(
                            Map.entry("detector_id", "ordered"), Map.entry("confidence", 0.9), Map.entry("model_id", "m1"),
                            Map.entry("schema_version", 0), Map.entry("anomaly_score", 1.5), Map.entry("execution_start_time", end),
                            Map.entry("execution_end_time", end), Map.entry("data_start_time", end - 60000), Map.entry("data_end_time", end),
                            Map.entry("anomaly_grade", 0.7), Map.entry("entity", List.of()), Map.entry("feature_data", List.of()))))).build(),
                    HttpResponse.BodyHandlers.ofString());
        }
        // The window covers the first day after the epoch, and the results must come back newest
        // first, 8000 down to 1000.
        assertEquals(List.of(8000L, 7000L, 6000L, 5000L, 4000L, 3000L, 2000L, 1000L), resource.searchAnomalies("ordered", "1970-01-01T00:00:00Z",
                "1970-01-02T00:00:00Z", 0, 10).hits().hits().stream().map(h -> h.source().dataEndTime().getMillis()).toList());
    }

    @Test
    void endpointsRefuseWhenTheClusterHasNoAnomalyPlugin() {
        // A resource built with a client pointed at an address where no anomaly detection plugin
        // answers.
        final DetectorResource withoutCluster = new DetectorResource(host.get(DetectorConfigService.class),
                new OpenSearchClient("http://127.0.0.1:1", host.get(ObjectMapper.class)), host.get(OpenSearchAnomalyDetectorService.class));
        final ServerErrorException error = assertThrows(ServerErrorException.class, withoutCluster::getAnomalyDetectorConfig);
        // The missing plugin is reported as a 500 with a fixed message rather than as a connection
        // error.
        assertEquals(500, error.getResponse().getStatus());
        assertEquals("OpenSearch anomaly detection plugin is not installed", error.getMessage());
    }
}
