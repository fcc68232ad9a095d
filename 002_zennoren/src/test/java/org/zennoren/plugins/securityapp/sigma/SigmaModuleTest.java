/*
 * Tests the Sigma module on one TestHost started with the license, Illuminate and Sigma modules.
 * The tests cover REST licensing, the rule lifecycle with its event definition and job, list
 * filters, validation, the event processor's search within streams, stream deletion, status sync,
 * git repositories and zip upload. The shared helpers ROOT, rule and create build rule YAML and
 * call SigmaRuleResource as root, and SigmaEventScheduleTest imports ROOT and rule. Every test
 * uses its own rule id and title, because all tests share the host and a second rule with the same
 * id and title is refused.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.google.common.eventbus.EventBus;
import org.eclipse.jgit.api.Git;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.indices.Indices;
import org.graylog2.plugin.indexer.searches.timeranges.AbsoluteRange;
import org.graylog2.streams.events.StreamDeletedEvent;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zennoren.events.processor.DBEventDefinitionService;
import org.zennoren.events.processor.EventDefinition;
import org.zennoren.events.processor.EventDefinitionDto;
import org.zennoren.events.processor.EventProcessorExecutionJob;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.plugins.securityapp.sigma.git.SigmaRepoFile;
import org.zennoren.plugins.securityapp.sigma.model.DBSigmaRuleService;
import org.zennoren.plugins.securityapp.sigma.model.SigmaRuleDto;
import org.zennoren.plugins.securityapp.sigma.processor.SigmaEventProcessor;
import org.zennoren.plugins.securityapp.sigma.processor.SigmaEventProcessorParameters;
import org.zennoren.plugins.securityapp.sigma.rest.BulkRuleRequest;
import org.zennoren.plugins.securityapp.sigma.rest.CreateUpdateRepoRequest;
import org.zennoren.plugins.securityapp.sigma.rest.GitRepositoryResource;
import org.zennoren.plugins.securityapp.sigma.rest.ImportAllRulesRequest;
import org.zennoren.plugins.securityapp.sigma.rest.RuleImportResponse;
import org.zennoren.plugins.securityapp.sigma.rest.RuleRequestResponse;
import org.zennoren.plugins.securityapp.sigma.rest.SigmaRuleResource;
import org.zennoren.scheduler.DBJobDefinitionService;
import org.zennoren.security.UserContext;
import org.zennoren.testing.TestHost;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SigmaModuleTest {
    /**
     * A user named "admin" whose permission set is the "*" wildcard, passed to resource calls that
     * take a user context.
     */
    static final UserContext ROOT = new UserContext("admin", Set.of("*"));
    private static TestHost host;
    private static SigmaRuleResource rules;

    /**
     * Builds rule YAML with status test, level high and product windows. The detection text is
     * appended as is, so callers must already indent it two spaces under "detection:".
     */
    static String rule(String id, String title, String detection) {
        return "title: " + title + "\nid: " + id + "\nstatus: test\nlevel: high\nlogsource:\n  product: windows\n"
                + "detection:\n" + detection;
    }

    /**
     * Matches an Image ending in \whoami.exe unless User is SYSTEM. Single quotes in the YAML keep
     * the backslash as written, and the download check compares against this exact text.
     */
    static final String WHOAMI = rule("0b0c0d0e-0000-4000-8000-000000000001", "Whoami run",
            "  selection:\n    Image|endswith: '\\whoami.exe'\n  filter:\n    User: SYSTEM\n  condition: selection and not filter\n");

    @BeforeAll
    static void start() throws Exception {
        // Illuminate provides the lookup tables the field mapper reads (as in EnterprisePlugin).
        host = TestHost.start(Map.of(), new LicenseModule(), new org.zennoren.plugins.illuminate.IlluminateModule(), new SigmaModule());
        TestHost.actAsRoot();
        rules = host.get(SigmaRuleResource.class);
    }

    /**
     * Uses a 300000 ms (five-minute) search window and interval with no notifications, and casts
     * the response entity to the created rule.
     */
    private static RuleRequestResponse create(String source, Set<String> streams) {
        return (RuleRequestResponse) rules.create(RuleRequestResponse.builder().ruleSource(source).streams(streams)
                .notifications(Set.of()).searchWithinMs(300000).executeEveryMs(300000).build(), ROOT).getEntity();
    }

    /**
     * True only if some job definition has an EventProcessorExecutionJob config for this event
     * definition id, which is how the tests tell that a rule is scheduled.
     */
    private static boolean hasJob(String eventDefinitionId) {
        return host.get(DBJobDefinitionService.class).streamAll()
                .anyMatch(j -> j.config() instanceof EventProcessorExecutionJob.Config c && c.eventDefinitionId().equals(eventDefinitionId));
    }

    @Test
    void restAnswers402WithoutSecurityLicense() throws Exception {
        // Other tests call resource methods directly and are not refused, so this 402 arises on
        // the HTTP request path.
        assertEquals(402, host.request("GET", "/sigma/rules", null).statusCode());
        assertEquals(402, host.request("GET", "/sigma/repositories", null).statusCode());
    }

    @Test
    void ruleLifecycleSchedulesItsEventDefinition() throws Exception {
        final RuleRequestResponse created = create(WHOAMI, Set.of());
        final SigmaRuleDto stored = host.get(DBSigmaRuleService.class).get(created.id()).orElseThrow();
        final EventDefinitionDto definition = host.get(DBEventDefinitionService.class).get(stored.eventDefinitionId()).orElseThrow();
        // The rule's level is high and the definition gets priority 3. It stays DISABLED until the
        // rule is enabled.
        assertEquals("sigma-v1", definition.config().type());
        assertEquals(3, definition.priority());
        assertEquals(EventDefinition.State.DISABLED, definition.state());

        // The unique index of the rule migration turns a second rule with the same id/title into a 400.
        assertThrows(DuplicateRuleException.class, () -> create(WHOAMI, Set.of()));
        // The download's entity is a StreamingOutput, written into a buffer and compared with the
        // uploaded source as UTF-8 text.
        final javax.ws.rs.core.Response download = rules.download(Set.of(created.id()));
        final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ((javax.ws.rs.core.StreamingOutput) download.getEntity()).write(out);
        assertEquals(WHOAMI, out.toString(java.nio.charset.StandardCharsets.UTF_8));

        // Enabling adds the job definition that hasJob finds, and the bulk disable removes it
        // again.
        rules.enable(created.id(), ROOT);
        assertTrue(hasJob(stored.eventDefinitionId()));
        assertTrue(rules.get(created.id()).id().equals(created.id()));
        rules.disableBulk(BulkRuleRequest.create(List.of(created.id())));
        assertFalse(hasJob(stored.eventDefinitionId()));

        // Deleting the rule also deletes its event definition.
        rules.delete(created.id(), ROOT);
        assertTrue(host.get(DBSigmaRuleService.class).get(created.id()).isEmpty());
        assertTrue(host.get(DBEventDefinitionService.class).get(stored.eventDefinitionId()).isEmpty());
    }

    @Test
    void listFiltersMatchTheStoredLevelAndStatus() {
        final String detection = "  selection:\n    Image: x.exe\n  condition: selection\n";
        create(rule("0b0c0d0e-0000-4000-8000-000000000021", "Level filter high", detection), Set.of());
        // Same detection, but the level is swapped to low, so the two rules differ only in title,
        // id and level.
        create(rule("0b0c0d0e-0000-4000-8000-000000000022", "Level filter low", detection).replace("level: high", "level: low"), Set.of());
        // Arguments are page, page size, search text, filter, sort field and order. Only the high
        // rule passes "level:high".
        assertEquals(List.of("Level filter high"), titles(rules.list(1, 50, "Level filter", "level:high", "parsed_rule.title", "asc")));
        // The value LOW still matches the stored level, and status:test matches both rules, so the
        // single result shows that the parts joined by ';' must all hold.
        assertEquals(List.of("Level filter low"), titles(rules.list(1, 50, "Level filter", "level:LOW;status:test", "parsed_rule.title", "asc")));
        // Both rules have status test, so a filter on stable returns nothing.
        assertEquals(List.of(), titles(rules.list(1, 50, "Level filter", "status:stable", "parsed_rule.title", "asc")));
        // An unknown level value is rejected rather than yielding an empty page.
        assertThrows(IllegalArgumentException.class, () -> rules.list(1, 50, "", "level:severe", "parsed_rule.title", "asc"));
    }

    @SuppressWarnings("unchecked")
    private static List<String> titles(org.graylog2.rest.models.PaginatedResponse<?> page) {
        // The page's JSON value holds the rules under "sigma_rules"; the unchecked cast assumes
        // they are SigmaRuleListItem values.
        return ((List<SigmaRuleListItem>) page.jsonValue().get("sigma_rules")).stream().map(SigmaRuleListItem::title).toList();
    }

    @Test
    void storedRuleWithRelatedEntriesIsReadBack() {
        final DBSigmaRuleService db = host.get(DBSigmaRuleService.class);
        final SigmaRuleDto stored = db.get(create(rule("0b0c0d0e-0000-4000-8000-000000000031", "Related rule",
                "  selection:\n    Image: y.exe\n  condition: selection\n"), Set.of()).id()).orElseThrow();
        // A related entry of type "derived" that points at WHOAMI's id.
        final RelatedRule related = RelatedRule.Builder.create().id("0b0c0d0e-0000-4000-8000-000000000001").type("derived").build();
        // Saved straight through the DB service, so the test covers only how related entries are
        // stored and read back.
        db.save(stored.toBuilder().parsedRule(stored.parsedRule().toBuilder().relatedRules(List.of(related)).build()).build());
        assertEquals(List.of(related), db.get(stored.id()).orElseThrow().parsedRule().relatedRules());
    }

    @Test
    void validateReportsUnsupportedRules() {
        // The resource's validate answers with these errors (its response type is package-private).
        final SigmaRuleService service = host.get(SigmaRuleService.class);
        // WHOAMI uses only supported features and gives no errors.
        assertTrue(service.validate(WHOAMI).isEmpty());
        // The base64 modifier and the count() aggregation each add their own error, checked by
        // exact message text.
        final List<String> bad = service.validate(rule("0b0c0d0e-0000-4000-8000-000000000009", "Bad",
                "  selection:\n    CommandLine|base64: x\n  condition: selection | count() > 5\n"));
        assertTrue(bad.contains("Searches contain unsupported modifiers: base64"), bad.toString());
        assertTrue(bad.contains("Conditions with aggregations are not supported."), bad.toString());
        // The condition names "other", which is not a search in the rule, so some error is
        // reported; its text is not checked.
        assertFalse(service.validate(rule("0b0c0d0e-0000-4000-8000-000000000008", "Unknown",
                "  selection:\n    a: b\n  condition: selection and other\n")).isEmpty());
    }

    @Test
    void eventProcessorSearchesTheRuleQueryInItsStreams() throws Exception {
        final Indices indices = host.get(Indices.class);
        // A proxy IndexSet whose every method returns "graylog", so only methods with a String
        // result can be called on it.
        final IndexSet indexSet = (IndexSet) Proxy.newProxyInstance(IndexSet.class.getClassLoader(), new Class<?>[]{IndexSet.class}, (p, m, a) -> "graylog");
        indices.create("graylog_0", indexSet);
        final String s1 = host.get(org.graylog2.streams.StreamService.class).save(new org.graylog2.streams.StreamImpl(
                new org.bson.types.ObjectId(), Map.of("title", "s1"), List.of(), Set.of(), null));
        final String now = "2024-01-01 10:00:00.000";
        // All four share one timestamp inside the searched range. m1 matches. m2 is removed by the
        // User filter, m3 lies in another stream and m4 has a different Image, so only m1 should
        // become an event.
        indices.write("graylog_0", Map.of(
                "m1", Map.of("timestamp", now, "Image", "C:\\Windows\\whoami.exe", "User", "bob", "streams", List.of(s1)),
                "m2", Map.of("timestamp", now, "Image", "C:\\Windows\\whoami.exe", "User", "SYSTEM", "streams", List.of(s1)),
                "m3", Map.of("timestamp", now, "Image", "C:\\Windows\\whoami.exe", "User", "eve", "streams", List.of("s2")),
                "m4", Map.of("timestamp", now, "Image", "C:\\Windows\\cmd.exe", "User", "bob", "streams", List.of(s1))));
        final RuleRequestResponse created = create(rule("0b0c0d0e-0000-4000-8000-000000000002", "Whoami in s1",
                "  selection:\n    Image|endswith: '\\whoami.exe'\n  filter:\n    User: SYSTEM\n  condition: selection and not filter\n"), Set.of(s1));
        final SigmaRuleDto stored = host.get(DBSigmaRuleService.class).get(created.id()).orElseThrow();
        final EventDefinitionDto definition = host.get(DBEventDefinitionService.class).get(stored.eventDefinitionId()).orElseThrow();

        final List<Map<String, Object>> events = new ArrayList<>();
        // Builds the processor for this definition and runs it over an absolute range of one day;
        // each event map is collected into the list.
        host.get(SigmaEventProcessor.Factory.class).create(definition).createEvents(events::add, SigmaEventProcessorParameters.create(
                AbsoluteRange.create(new DateTime(2024, 1, 1, 0, 0, DateTimeZone.UTC), new DateTime(2024, 1, 2, 0, 0, DateTimeZone.UTC))));
        // origin_context is a URN built from the index name and the message id.
        assertEquals(List.of("urn:graylog:message:es:graylog_0:m1"), events.stream().map(e -> e.get("origin_context")).toList());
        // Running the processor records a last-run value on the stored rule.
        assertTrue(host.get(DBSigmaRuleService.class).get(created.id()).orElseThrow().lastRun() != null);

        // The stream-deleted subscriber removes the stream from the rule and its event definition.
        host.get(EventBus.class).post(new StreamDeletedEvent(s1));
        assertTrue(host.get(DBSigmaRuleService.class).get(created.id()).orElseThrow().streams().isEmpty());
    }

    @Test
    void statusSyncSchedulesEnabledRulesWithoutJob() {
        final RuleRequestResponse created = create(rule("0b0c0d0e-0000-4000-8000-000000000003", "Sync me",
                "  keywords:\n    - mimikatz\n  condition: keywords\n"), Set.of());
        final DBSigmaRuleService db = host.get(DBSigmaRuleService.class);
        final SigmaRuleDto stored = db.get(created.id()).orElseThrow();
        // Enabled directly in the store, so no job is created. The sync run below must notice the
        // enabled rule without a job and schedule it.
        db.save(stored.toBuilder().enabled(true).build());
        host.get(SigmaRuleStatusSyncPeriodical.class).doRun();
        assertTrue(hasJob(stored.eventDefinitionId()));
    }

    @Test
    void gitRepositoryIsClonedBrowsedImportedAndDeleted(@TempDir Path tmp) throws Exception {
        final Path work = tmp.resolve("work");
        // A local repository with one valid rule and one file holding broken YAML, both committed
        // so a clone sees them.
        try (Git git = Git.init().setDirectory(work.toFile()).call()) {
            Files.createDirectories(work.resolve("rules/windows"));
            Files.writeString(work.resolve("rules/windows/whoami.yml"), rule("0b0c0d0e-0000-4000-8000-000000000004", "Repo whoami",
                    "  selection:\n    Image|endswith: '\\whoami.exe'\n  condition: selection\n"));
            Files.writeString(work.resolve("rules/windows/broken.yml"), "title: [unclosed\n");
            git.add().addFilepattern(".").call();
            git.commit().setMessage("rules").setAuthor("t", "t@example.org").setCommitter("t", "t@example.org").call();
        }
        // The working copy's file URI serves as the remote to clone.
        final String uri = work.toUri().toString();
        final GitRepositoryResource repos = host.get(GitRepositoryResource.class);

        // Creating the repository clones it and counts one good file and one failing file.
        final var response = repos.create(CreateUpdateRepoRequest.builder().name("local").uri(uri).build());
        assertEquals(1, response.successCount());
        assertEquals(1, response.failureCount());
        // The repository id is the first list entry's id, or null when "sigma_git_repositories" is
        // not a list.
        final String repoId = repos.list(1, 50, "", "name", "asc").jsonValue().get("sigma_git_repositories") instanceof List<?> l
                ? ((org.zennoren.plugins.securityapp.sigma.rest.GitRepositoryResponse) l.get(0)).id() : null;
        // Browses the rules/windows folder, and the listing carries each file's parsed title.
        final List<SigmaRepoFile> files = repos.getRulesFromRepo(repoId, "rules/windows", "");
        assertTrue(files.stream().anyMatch(f -> f.title() != null && f.title().equals("Repo whoami")), files.toString());

        // Imports every rule in the repository with the given streams, notifications and timings;
        // one succeeds.
        final RuleImportResponse imported = (RuleImportResponse) repos.importAll(ImportAllRulesRequest.Builder.create().id(repoId)
                .streams(Set.of()).notifications(Set.of()).searchWithinMs(300000).executeEveryMs(300000).build(), ROOT).getEntity();
        assertEquals(1, imported.successCount());
        assertTrue(host.get(DBSigmaRuleService.class).streamAll().anyMatch(r -> r.parsedRule().title().equals("Repo whoami")));

        // After deletion the repository list's total is zero.
        repos.deleteRepo(repoId);
        assertEquals(0, ((Number) repos.list(1, 50, "", "name", "asc").jsonValue().get("total")).intValue());
    }

    @Test
    void gitRepositoryWithoutDirectoriesIsReadFromTheRequestedBranch(@TempDir Path tmp) throws Exception {
        final Path work = tmp.resolve("branches");
        // The dev branch adds dev.yml on top of main.yml, and main is checked out again at the
        // end, so the clone's default state differs from dev.
        try (Git git = Git.init().setDirectory(work.toFile()).setInitialBranch("main").call()) {
            Files.writeString(work.resolve("main.yml"), rule("0b0c0d0e-0000-4000-8000-000000000032", "On main", "  keywords:\n    - a\n  condition: keywords\n"));
            git.add().addFilepattern(".").call();
            git.commit().setMessage("main").setAuthor("t", "t@example.org").setCommitter("t", "t@example.org").call();
            git.checkout().setCreateBranch(true).setName("dev").call();
            Files.writeString(work.resolve("dev.yml"), rule("0b0c0d0e-0000-4000-8000-000000000033", "On dev", "  keywords:\n    - b\n  condition: keywords\n"));
            git.add().addFilepattern(".").call();
            git.commit().setMessage("dev").setAuthor("t", "t@example.org").setCommitter("t", "t@example.org").call();
            git.checkout().setName("main").call();
        }
        final var service = host.get(org.zennoren.plugins.securityapp.sigma.git.GitRepositoryService.class);
        // Asking for origin/dev yields two successes, main.yml and dev.yml, both present only on
        // that branch.
        assertEquals(2, service.cloneRepository(CreateUpdateRepoRequest.builder().name("branches").uri(work.toUri().toString())
                .branch("origin/dev").build(), false).successCount());
        // Removes the cloned repository again, found by its name.
        service.deleteRepository(host.get(org.zennoren.plugins.securityapp.sigma.git.DBGitRepositoryService.class).getByName("branches").orElseThrow().id());
    }

    /**
     * Builds the zip in memory, one entry per map entry, with the content as UTF-8 bytes.
     */
    private static org.glassfish.jersey.media.multipart.FormDataBodyPart zipPart(String fileName, Map<String, String> entries) throws Exception {
        final java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                out.putNextEntry(new java.util.zip.ZipEntry(e.getKey()));
                out.write(e.getValue().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        // As Jersey hands over an uploaded part: its content read as a stream.
        return new org.glassfish.jersey.media.multipart.FormDataBodyPart(
                org.glassfish.jersey.media.multipart.FormDataContentDisposition.name("files").fileName(fileName).build(),
                "", javax.ws.rs.core.MediaType.valueOf("application/zip")) {
            // Returns a new stream over the same bytes on each call, so the part can be read more
            // than once; type.cast fails for any type a ByteArrayInputStream cannot be cast to.
            @Override
            public <T> T getEntityAs(Class<T> type) {
                return type.cast(new java.io.ByteArrayInputStream(zip.toByteArray()));
            }
        };
    }

    @Test
    void zipUploadCreatesValidRulesAndReportsTheOthers() throws Exception {
        // Insertion order keeps a.yml before b.yml inside the zip.
        final Map<String, String> entries = new java.util.LinkedHashMap<>();
        entries.put("a.yml", rule("0b0c0d0e-0000-4000-8000-000000000005", "Zip one", "  keywords:\n    - evil\n  condition: keywords\n"));
        // A file with only a title is not a valid rule, and validateZip reports just this file.
        entries.put("b.yml", "title: only a title\n");
        assertEquals(List.of("b.yml"), rules.validateZip(zipPart("rules.zip", entries)).errors().stream()
                .map(org.zennoren.plugins.securityapp.sigma.rest.SigmaRuleZipValidationResponse.FileErrors::fileName).toList());

        final var config = org.zennoren.plugins.securityapp.sigma.rest.RuleUploadConfiguration.builder()
                .streams(Set.of()).notifications(Set.of()).searchWithinMs(300000).executeEveryMs(300000).build();
        // The configuration map has an entry for rules.zip only, while both parts hold the same
        // two entries. The response counts one created rule and two failures.
        final RuleImportResponse response = (RuleImportResponse) rules.upload(Map.of("rules.zip", config),
                List.of(zipPart("rules.zip", entries), zipPart("other.zip", entries)), ROOT).getEntity();
        assertEquals(1, response.successCount());
        assertEquals(2, response.failureCount(), response.errors().toString());
        assertTrue(host.get(DBSigmaRuleService.class).streamAll().anyMatch(r -> r.parsedRule().title().equals("Zip one")));
    }
}
