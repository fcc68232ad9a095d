/*
 * Tests the Illuminate plugin end to end: it starts a TestHost with the licence, Illuminate and
 * hub modules and drives it through REST resources, services, MongoDB collections and a raw TCP
 * input. Most tests upload the zip from IlluminateBundles through the bundle resource, then
 * install packs, process messages or look values up, and check collections, lookup results or
 * indexed documents. Calls through host.request to licence-gated endpoints are expected to return
 * 402, so the tests call the resources and services directly. Each test sets the shared host field
 * itself. Two tests load content from a development directory instead of an upload.
 */
package org.zennoren.plugins.illuminate;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.graylog2.audit.PluginAuditEventTypes;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.entities.EntityScope;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.PluginModule;
import org.graylog2.plugin.security.Permission;
import org.graylog2.plugin.security.PluginPermissions;
import org.graylog2.streams.StreamRouter;
import org.graylog2.storage.SearchVersion;
import org.junit.jupiter.api.Test;
import org.zennoren.failure.FailureBatch;
import org.zennoren.failure.FailureHandler;
import org.zennoren.plugins.illuminate.bundle.BundleManagementService;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;
import org.zennoren.plugins.illuminate.bundle.dao.BundleRecord;
import org.zennoren.plugins.illuminate.bundle.dao.ProcessingPackRecord;
import org.zennoren.plugins.illuminate.illuminatehub.IlluminateHubClient;
import org.zennoren.plugins.illuminate.illuminatehub.IlluminateHubNewVersionCheckPeriodical;
import org.zennoren.plugins.illuminate.installation.IlluminateIndexTemplateProvider;
import org.zennoren.plugins.illuminate.migrations.V20211129190000_FixIlluminateIndexRegularField;
import org.zennoren.plugins.illuminate.processing.CSVFileDataAdapterOverrideService;
import org.zennoren.plugins.illuminate.processing.IlluminateMessageProcessor;
import org.zennoren.plugins.illuminate.processing.IlluminateState;
import org.zennoren.plugins.illuminate.processing.control.ClusterProcessingControlFactory;
import org.zennoren.plugins.illuminate.processing.state.LookupTableServiceProvider;
import org.zennoren.plugins.illuminate.processing.state.ProcessingContentProvider;
import org.zennoren.plugins.illuminate.rest.BundleManagementResource;
import org.zennoren.plugins.illuminate.rest.PackRecord;
import org.zennoren.plugins.illuminate.status.IlluminateStatusPeriodical;
import org.zennoren.plugins.illuminate.status.IlluminateStatusService;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.plugins.pipelineprocessor.db.PipelineDao;
import org.zennoren.plugins.pipelineprocessor.db.PipelineService;
import org.zennoren.testing.TestHost;
import standins.ContentHubServer;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.NotFoundException;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** One test per Illuminate job, through the modules as the host joins them (licence-gated code is called behind the check). */
class IlluminateModuleTest {
    /**
     * Authorization value passed to the service and control calls that act on the cluster. The
     * pause test expects a control created with an empty token to throw, so this value must not be
     * empty.
     */
    static final String TOKEN = "Basic YWRtaW46YWRtaW4=";
    private TestHost host;

    /**
     * Settings supply configuration such as development mode, directory paths or the hub address.
     * An empty map starts the host with default settings.
     */
    static TestHost start(Map<String, String> settings) throws Exception {
        return TestHost.start(settings, new PluginModule[]{new LicenseModule(), new IlluminateModule(), new IlluminateHubModule()});
    }

    /**
     * Calls the resource's upload directly, not over HTTP, so the licence check on the endpoint is
     * bypassed. The file name is built from the version, e.g. "1.0.0.zip". Tests expect the return
     * value to be the uploaded version.
     */
    private String upload(String version) {
        return host.get(BundleManagementResource.class).upload(new ByteArrayInputStream(IlluminateBundles.zip(version)),
                FormDataContentDisposition.name("file").fileName(version + ".zip").build());
    }

    private MongoDatabase db() {
        return host.get(MongoConnection.class).getMongoDatabase();
    }

    /**
     * Returns a mutable HashSet copy of the given set, for instance of an immutable Set.of result.
     */
    private Set<String> ids(Set<String> ids) {
        return new HashSet<>(ids);
    }

    /**
     * Expects the first upload to become enabled and the second to stay disabled. Deleting the
     * enabled bundle is refused with BadRequest. Deleting 1.1.0 works once and gives NotFound the
     * second time.
     */
    @Test
    void uploadListAndDeleteBundles() throws Exception {
        host = start(Map.of());
        assertEquals(402, host.request("GET", "/bundles", null).statusCode());
        final BundleManagementResource resource = host.get(BundleManagementResource.class);

        assertEquals("1.0.0", upload("1.0.0"));
        assertEquals("1.1.0", upload("1.1.0"));
        // Collectors.toMap throws on a duplicate key, so this also checks that each version is
        // listed only once.
        assertEquals(Map.of("1.0.0", true, "1.1.0", false), resource.listBundles().stream()
                .collect(Collectors.toMap(BundleRecord::version, BundleRecord::enabled)));

        assertThrows(BadRequestException.class, () -> resource.delete("1.0.0"));
        resource.delete("1.1.0");
        assertThrows(NotFoundException.class, () -> resource.delete("1.1.0"));
        // After the delete, exactly one stored file remains, and its metadata flag "temporary" is
        // false.
        assertEquals(1, db().getCollection("files.files").countDocuments());
        assertFalse(db().getCollection("files.files").find().first().get("metadata", Document.class).getBoolean("temporary"));
    }

    /**
     * Installing pack windows with spotlight pack spot is expected to create these: an index set
     * with the manifest's prefix, one index, a stream titled by stream_title, one content pack
     * installation and the ports lookup table in scope ILLUMINATE. Uninstalling the same packs is
     * expected to remove the tables and the installations and to leave no pack enabled.
     */
    @Test
    void enablingAndDisablingPacksInstallsAndRemovesTheirContent() throws Exception {
        host = start(Map.of());
        upload("1.0.0");
        final BundleManagementService service = host.get(BundleManagementService.class);

        service.installPacksForBundle("1.0.0", ids(Set.of("windows")), ids(Set.of("spot")), TOKEN, "admin");
        // The index set is found by the manifest's index_set_prefix. Its _id, as a hex string,
        // links it to the stream checked below.
        final Document indexSet = db().getCollection("index_sets").find(Filters.eq("index_prefix", "illuminate_windows")).first();
        assertEquals("illuminate_content", indexSet.getString("index_template_type"));
        assertEquals(1, db().getCollection("indices").countDocuments(Filters.eq("index_prefix", "illuminate_windows")));
        assertEquals("Windows", db().getCollection("streams").find(Filters.eq("index_set_id", indexSet.getObjectId("_id").toHexString())).first().getString("title"));
        assertEquals(1, db().getCollection("content_packs_installations").countDocuments());
        assertEquals("ILLUMINATE", db().getCollection("lut_tables").find(Filters.eq("name", "illuminate-ports")).first().getString("_scope"));
        // Core is reported as not enabled even though the windows pack requires it.
        assertEquals(Map.of("windows", true, "core", false, "spot", true), host.get(BundleManagementResource.class).listPacks("1.0.0", "")
                .stream().collect(Collectors.toMap(PackRecord::packId, PackRecord::enabled)));

        service.uninstallPacksForBundle("1.0.0", ids(Set.of("windows")), ids(Set.of("spot")), TOKEN);
        assertEquals(0, db().getCollection("lut_tables").countDocuments());
        assertEquals(0, db().getCollection("content_packs_installations").countDocuments());
        assertTrue(host.get(BundleDao.class).readOneByVersion("1.0.0").orElseThrow().packs().stream().noneMatch(ProcessingPackRecord::enabled));
    }

    /**
     * After pack windows is installed on 1.0.0, enabling 1.1.0 is expected to make it the active
     * bundle with windows still enabled and 1.0.0 disabled. The ports table is expected to exist
     * exactly once, with one mapping document keyed by the bundle's table id lut-ports.
     */
    @Test
    void activatingAnotherVersionCarriesTheEnabledPacksOver() throws Exception {
        host = start(Map.of());
        upload("1.0.0");
        final BundleManagementService service = host.get(BundleManagementService.class);
        service.installPacksForBundle("1.0.0", ids(Set.of("windows")), ids(Set.of()), TOKEN, "admin");
        upload("1.1.0");

        service.enableBundle("1.1.0", TOKEN, "admin");

        final BundleRecord active = host.get(BundleDao.class).getActiveBundle().orElseThrow();
        assertEquals("1.1.0", active.version());
        assertTrue(active.packs().stream().filter(ProcessingPackRecord::enabled).anyMatch(p -> p.packId().equals("windows")));
        assertFalse(host.get(BundleDao.class).readOneByVersion("1.0.0").orElseThrow().enabled());
        assertEquals(1, db().getCollection("lut_tables").countDocuments());
        assertEquals(1, db().getCollection("illuminate_lut_entity_mapping").countDocuments(Filters.eq("_id", "lut-ports")));
    }

    /**
     * The HTTP status endpoint is licence-gated and returns 402, while the service reports
     * Illuminate as disabled before any upload. After an upload and a restart the status is
     * enabled. One run of the periodical is expected to raise the counter named after
     * IlluminateStatusService plus "illuminate.true" to 1.
     */
    @Test
    void statusRestartAndStatusMetrics() throws Exception {
        host = start(Map.of());
        assertEquals(402, host.request("GET", "/bundles/status", null).statusCode());
        final IlluminateStatusService status = host.get(IlluminateStatusService.class);
        assertFalse(status.getIlluminateStatus().illuminateEnabled());

        upload("1.0.0");
        host.get(BundleManagementResource.class).restartProcessing();
        assertTrue(host.get(BundleManagementResource.class).getStatus().illuminateEnabled());
        host.get(IlluminateStatusPeriodical.class).doRun();
        assertEquals(1, host.get(MetricRegistry.class).counter(
                MetricRegistry.name(IlluminateStatusService.class, "illuminate.true")).getCount());
    }

    /**
     * Installing windows also brings in core and its table, so exactly one adapter,
     * illuminate-ports-adapter, is expected. The override is set by the adapter's id, not its
     * name. A lookup of 22 then returns the override, 443 falls through to the CSV, and 80, found
     * in neither, is empty.
     */
    @Test
    void csvOverridesWinOverTheBundleFile() throws Exception {
        host = start(Map.of());
        upload("1.0.0");
        host.get(BundleManagementService.class).installPacksForBundle("1.0.0", ids(Set.of("windows")), ids(Set.of()), TOKEN, "admin");
        final CSVFileDataAdapterOverrideService overrides = host.get(CSVFileDataAdapterOverrideService.class);

        assertEquals(Set.of("illuminate-ports-adapter"), overrides.getInstalledDataAdapters().stream().map(a -> a.name()).collect(Collectors.toSet()));
        overrides.setOverridesForDataAdapter("adapter-ports", Map.of("22", "secure-shell"));
        assertEquals(Map.of("22", "secure-shell"), overrides.getOverridesForAdapter("adapter-ports"));

        // The lookup service is fetched after the override is set, so the override must be visible
        // to it.
        final var lookups = host.get(LookupTableServiceProvider.class).get();
        assertEquals("secure-shell", lookups.lookup("illuminate-ports", "22").singleValue());
        assertEquals("https", lookups.lookup("illuminate-ports", "443").singleValue());
        assertTrue(lookups.lookup("illuminate-ports", "80").isEmpty());
    }

    /**
     * process takes an Iterable, and the method reference List::iterator supplies one. The message
     * with a winlog field goes to windows by the root rule and then to "done" by the windows
     * pipeline's rule, in that order. The message without that field gets no groups.
     */
    @Test
    void messageProcessorRunsTheEnabledPipelinesAndRoutesByTag() throws Exception {
        host = start(Map.of());
        upload("1.0.0");
        host.get(BundleManagementService.class).installPacksForBundle("1.0.0", ids(Set.of("windows")), ids(Set.of()), TOKEN, "admin");
        final Message windows = new Message("logon", "dc1", org.joda.time.DateTime.now());
        windows.addField("winlog", "4624");
        final Message other = new Message("hello", "web1", org.joda.time.DateTime.now());

        host.get(IlluminateMessageProcessor.class).process(List.of(windows, other)::iterator);

        assertEquals(List.of("windows", "done"), IlluminateState.routedPipelineGroups(windows));
        assertTrue(IlluminateState.routedPipelineGroups(other).isEmpty());
    }

    /**
     * Development mode reads the bundle from the temporary directory and checks it every 100 ms.
     * Pipelines are expected to load from it with the titles Root and Windows, and uploads are
     * refused with Forbidden.
     */
    @Test
    void developmentModeServesPipelinesFromTheDirectoryAndPicksUpEdits() throws Exception {
        final Map<String, String> files = IlluminateBundles.files("1.0.0");
        final Path dir = IlluminateBundles.directory(files);
        host = start(Map.of("illuminate_development_mode_enabled", "true", "illuminate_config_directory", dir.toString(),
                "illuminate_development_directory_check_interval_millis", "100"));
        final PipelineService pipelines = host.injector.getInstance(PipelineService.class);
        assertEquals(Set.of("Root", "Windows"), pipelines.loadAll().stream().map(PipelineDao::title).collect(Collectors.toSet()));
        assertThrows(ForbiddenException.class, () -> upload("1.1.0"));

        // String.replace changes every occurrence, so both the p-root pipeline title and the root
        // group title become "Root edited".
        Files.writeString(dir.resolve("processing-content.toml"), files.get("processing-content.toml").replace("title = \"Root\"", "title = \"Root edited\""));
        // Polls every 100 ms for up to 10 seconds before the final assert, so a reload that is too
        // slow fails the test instead of hanging.
        final long deadline = System.currentTimeMillis() + 10_000;
        while (pipelines.loadAll().stream().noneMatch(p -> p.title().equals("Root edited")) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue(pipelines.loadAll().stream().anyMatch(p -> p.title().equals("Root edited")));
    }

    @Test
    void linesSentToARawTcpInputArePipelineProcessedRoutedAndIndexed() throws Exception {
        // first a bundle folder without its manifest: nothing of it is processed, and no message fails
        final Map<String, String> files = IlluminateBundles.files("1.0.0");
        // remove returns the manifest text, so it can be written back later; the directory is
        // created without bundle.toml.
        final String manifest = files.remove("bundle.toml");
        final Path dir = IlluminateBundles.directory(files);
        // The failure handler writes to this list and the test thread reads it, so a thread-safe
        // list is used.
        final List<FailureBatch> failures = new java.util.concurrent.CopyOnWriteArrayList<>();
        // No hub module is loaded here. The anonymous module adds a failure handler that is
        // enabled, supports every batch and records each batch it receives.
        host = TestHost.start(Map.of("illuminate_development_mode_enabled", "true", "illuminate_config_directory", dir.toString(),
                "illuminate_development_directory_check_interval_millis", "100"), new LicenseModule(), new IlluminateModule(), new PluginModule() {
                    @Override
                    protected void configure() {
                        com.google.inject.multibindings.Multibinder.newSetBinder(binder(), FailureHandler.class).addBinding().toInstance(new FailureHandler() {
                            @Override
                            public void handle(FailureBatch failureBatch) {
                                failures.add(failureBatch);
                            }

                            @Override
                            public boolean supports(FailureBatch failureBatch) {
                                return true;
                            }

                            @Override
                            public boolean isEnabled() {
                                return true;
                            }
                        });
                    }
                });
        host.sendToRawTcpInput("first", "second");
        // Waits for the later line, then checks the earlier one. Without a manifest neither line
        // should fail or carry routed groups.
        TestHost.await(() -> host.indexed("message", "second").size() == 1);
        assertEquals(1, host.indexed("message", "first").size());
        assertEquals(List.of(), failures);
        assertNull(host.indexed("message", "second").get(0).get(IlluminateState.ROUTED_GROUPS_FIELD));

        // with the manifest back, the lines get their groups again
        Files.writeString(dir.resolve("bundle.toml"), manifest);
        // Waits until the provider reports pipeline groups. An IllegalStateException thrown while
        // content is reloaded counts as not ready yet.
        TestHost.await(() -> {
            try {
                return !host.get(ProcessingContentProvider.class).get().pipelineGroups().isEmpty();
            } catch (IllegalStateException restarting) {
                return false;
            }
        });
        // a stored pipeline whose rule calls Illuminate's function, and a stream for one kind of line
        db().getCollection("pipeline_processor_rules").insertOne(new Document("title", "to windows")
                .append("source", "rule \"to windows\" when true then route_to_pipeline_group(tag: \"windows\"); end"));
        db().getCollection("pipeline_processor_pipelines").insertOne(new Document("title", "Host")
                .append("source", "pipeline \"Host\" stage 0 match either rule \"to windows\"; end"));
        // The Web stream reuses the default stream's index set and removes its matches from the
        // default stream, so a matching line should appear only in Web.
        final Document defaultStream = db().getCollection("streams").find(Filters.eq("_id", new ObjectId(StreamRouter.DEFAULT_STREAM_ID))).first();
        final ObjectId web = new ObjectId();
        db().getCollection("streams").insertOne(new Document("_id", web).append("title", "Web").append("disabled", false)
                .append("remove_matches_from_default_stream", true).append("index_set_id", defaultStream.getString("index_set_id")));
        db().getCollection("streamrules").insertOne(new Document("stream_id", web.toHexString()).append("field", "message")
                .append("value", "web login").append("type", 1));

        // The stored Host pipeline sends every line to windows. "web login" is expected to carry
        // the groups windows and then done and to appear only in the Web stream. "db backup" is
        // expected to stay in the default stream only.
        host.sendToRawTcpInput("web login", "db backup");

        TestHost.await(() -> host.indexed("message", "db backup").size() == 1);
        final Document webLogin = host.indexed("message", "web login").get(0);
        assertEquals(List.of(web.toHexString()), webLogin.getList("streams", String.class));
        assertEquals(List.of("windows", "done"), webLogin.getList(IlluminateState.ROUTED_GROUPS_FIELD, String.class));
        assertEquals(List.of(StreamRouter.DEFAULT_STREAM_ID), host.indexed("message", "db backup").get(0).getList("streams", String.class));
    }

    /**
     * Pausing through a control created with an empty token is expected to throw. With the token,
     * a line sent while processing is paused is not indexed after one second. After resuming it is
     * indexed exactly once.
     */
    @Test
    void pausedProcessingHoldsTheMessagesUntilItIsResumed() throws Exception {
        host = start(Map.of());
        final ClusterProcessingControlFactory factory = host.get(ClusterProcessingControlFactory.class);
        assertThrows(IllegalStateException.class, () -> factory.create("").pauseGraylogMessageProcessingAndWaitForEmptyOutputBuffers());
        final ClusterProcessingControlFactory.ClusterProcessingControl control = factory.create(TOKEN);
        control.pauseGraylogMessageProcessingAndWaitForEmptyOutputBuffers();

        host.sendToRawTcpInput("held");
        Thread.sleep(1000);
        assertTrue(host.indexed("message", "held").isEmpty());

        control.resumeGraylogMessageProcessing();
        TestHost.await(() -> host.indexed("message", "held").size() == 1);
        assertEquals(1, host.indexed("message", "held").size());
    }

    /**
     * After an upload, the provider is expected to return a map with a "template" key for an index
     * set using the windows prefix. The migration is expected to set regular to true on an index
     * set of type illuminate_content that had regular false.
     */
    @Test
    void indexTemplateProviderAndMigrations() throws Exception {
        host = start(Map.of());
        upload("1.0.0");
        final Map<String, Object> template = host.get(IlluminateIndexTemplateProvider.class)
                .create(SearchVersion.opensearch("2.15.0"), IndexSetConfig.builder().indexPrefix("illuminate_windows").build());
        assertTrue(template.containsKey("template"));

        db().getCollection("index_sets").insertOne(new Document("index_prefix", "old_illuminate")
                .append("index_template_type", "illuminate_content").append("regular", false));
        host.get(V20211129190000_FixIlluminateIndexRegularField.class).upgrade();
        assertTrue(db().getCollection("index_sets").find(Filters.eq("index_prefix", "old_illuminate")).first().getBoolean("regular"));
    }

    /**
     * The hub folder names the zip and release notes by the checksum "abc" listed in index.json.
     * Port 0 lets the server pick a free port, and the base URI is built from hub.port(). Closing
     * the server at the end of the try block stops it.
     */
    @Test
    void contentHubListsReleaseNotesDownloadAndNewVersion() throws Exception {
        final Path folder = Files.createTempDirectory("hub");
        Files.writeString(folder.resolve("index.json"), "{\"bundles\":[{\"type\":\"standard_security\",\"version\":\"1.0.0\",\"title\":\"Bundle 1\","
                + "\"published_date\":\"2024-01-01T00:00:00.000Z\",\"size_bytes\":1,\"checksum\":\"abc\",\"minimum_graylog_version\":\"5.0.0\",\"prerelease\":false}]}");
        Files.write(folder.resolve("abc.zip"), IlluminateBundles.zip("1.0.0"));
        Files.writeString(folder.resolve("abc.release_notes.json"), "{\"version\":\"1.0.0\",\"release_notes\":\"First release\"}");
        try (ContentHubServer hub = new ContentHubServer(folder, 0)) {
            host = start(Map.of("illuminate_hub_base_uri", "http://127.0.0.1:" + hub.port() + "/"));

            final var list = host.request("GET", "/hub/bundles", null);
            assertEquals(200, list.statusCode());
            // Listing works, but the POST download is licence-gated and returns 402. A run of the
            // version-check periodical makes /hub/latest report a new version.
            assertTrue(list.body().contains("\"version\":\"1.0.0\"") && list.body().contains("\"installed\":false"), list.body());
            assertTrue(host.request("GET", "/hub/bundles/1.0.0/release_notes", null).body().contains("First release"));
            final var download = host.request("POST", "/hub/bundles/1.0.0", null);
            assertEquals(402, download.statusCode());

            host.get(IlluminateHubNewVersionCheckPeriodical.class).doRun();
            assertTrue(host.request("GET", "/hub/latest", null).body().contains("\"is_new_version\":true"));

            // the code behind the licence refusal: fetch the bundle from the hub and upload it
            host.get(BundleManagementService.class).upload("hub.zip", host.get(IlluminateHubClient.class).getBundle("abc"));
            assertTrue(host.request("GET", "/hub/bundles", null).body().contains("\"installed\":true"));
            assertTrue(host.request("GET", "/hub/latest", null).body().contains("\"is_new_version\":false"));
        }
    }

    /**
     * Collects the permission strings and audit event types from every bound set and checks that
     * the Illuminate entries are among them. It also expects an immutable ILLUMINATE entity scope.
     * An interval value of "6h" is expected to fail JadConfig validation for
     * IlluminateConfiguration.
     */
    @Test
    void permissionsAuditTypesScopeAndConfiguration() throws Exception {
        host = start(Map.of());
        final Set<String> permissions = host.injector.getInstance(Key.get(new TypeLiteral<Set<PluginPermissions>>() {})).stream()
                .flatMap(p -> p.permissions().stream()).map(Permission::permission).collect(Collectors.toSet());
        assertTrue(permissions.containsAll(Set.of("illuminate_bundle_management:upload", "illuminate_bundle_management:read",
                "illuminate_bundle_management:enable", "illuminate_bundle_management:install")));
        final Set<String> auditTypes = host.injector.getInstance(Key.get(new TypeLiteral<Set<PluginAuditEventTypes>>() {})).stream()
                .flatMap(t -> t.auditEventTypes().stream()).collect(Collectors.toSet());
        assertTrue(auditTypes.containsAll(Set.of("illuminate_bundle_management:bundle:upload", "data_adapter_overrides:data_adapter:override")));
        assertTrue(host.injector.getInstance(Key.get(new TypeLiteral<Set<EntityScope>>() {})).stream()
                .anyMatch(scope -> scope.getName().equals("ILLUMINATE") && !scope.isMutable()));

        final IlluminateConfiguration configuration = new IlluminateConfiguration();
        assertThrows(com.github.joschi.jadconfig.ValidationException.class, () -> new com.github.joschi.jadconfig.JadConfig(
                new com.github.joschi.jadconfig.repositories.InMemoryRepository(Map.of("illuminate_hub_new_version_check_interval", "6h")),
                configuration).process());
    }
}
