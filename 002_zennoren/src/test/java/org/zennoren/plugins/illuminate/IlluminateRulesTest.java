/*
 * Exercises the Illuminate plugin's refusals through its real services. Each test starts its own
 * host with IlluminateModuleTest.start(Map.of()) and looks up the class under test from it.
 * Bundles come from IlluminateBundles, either by version or from an edited file map. The tests
 * cover bundle upload through the REST resource, pack installation when a lookup table name is
 * already taken, the CSV adapter override precondition, pipeline group routing, hub version
 * parsing and the new-version check interval setting.
 */
package org.zennoren.plugins.illuminate;

import com.github.joschi.jadconfig.JadConfig;
import com.github.joschi.jadconfig.repositories.InMemoryRepository;
import com.mongodb.client.MongoDatabase;
import org.bson.Document;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.Message;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.illuminate.bundle.BundleManagementService;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;
import org.zennoren.plugins.illuminate.bundle.dao.ProcessingPackRecord;
import org.zennoren.plugins.illuminate.illuminatehub.IlluminateVersionParser;
import org.zennoren.plugins.illuminate.installation.BundleInstallationException;
import org.zennoren.plugins.illuminate.processing.CSVFileDataAdapterOverrideService;
import org.zennoren.plugins.illuminate.processing.IlluminateState;
import org.zennoren.plugins.illuminate.processing.functions.RouteToPipelineGroup;
import org.zennoren.plugins.illuminate.rest.BundleManagementResource;
import org.zennoren.plugins.pipelineprocessor.EvaluationContext;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionArgs;
import org.zennoren.testing.TestHost;

import javax.ws.rs.ForbiddenException;
import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The refusals and rules the Illuminate jobs rest on. */
class IlluminateRulesTest {
    /**
     * Calls the resource's upload method directly rather than over HTTP, so a refusal reaches the
     * caller as the thrown exception. The part is named "file" with the file name "bundle.zip".
     */
    private static void upload(TestHost host, byte[] zip) {
        host.get(BundleManagementResource.class).upload(new ByteArrayInputStream(zip),
                FormDataContentDisposition.name("file").fileName("bundle.zip").build());
    }

    @Test
    void uploadRefusesADuplicateVersionAndAnInconsistentBundleWithoutStoringAFile() throws Exception {
        final TestHost host = IlluminateModuleTest.start(Map.of());
        // The first upload of 1.0.0 must succeed for the second one to count as a duplicate.
        upload(host, IlluminateBundles.zip("1.0.0"));
        final ForbiddenException duplicate = assertThrows(ForbiddenException.class, () -> upload(host, IlluminateBundles.zip("1.0.0")));
        assertTrue(duplicate.getMessage().contains("already exists"));

        final Map<String, String> broken = IlluminateBundles.files("2.0.0");
        // The manifest now names lut-missing instead of lut-ports. If the template's bundle.toml
        // text ever changes so this replace finds nothing, the bundle stays valid and the
        // assertThrows below fails.
        broken.put("bundle.toml", broken.get("bundle.toml").replace("lookup_tables = [\"lut-ports\"]", "lookup_tables = [\"lut-missing\"]"));
        final ForbiddenException invalid = assertThrows(ForbiddenException.class, () -> upload(host, IlluminateBundles.zip(broken)));
        assertTrue(invalid.getMessage().contains("lookup table lut-missing"), invalid.getMessage());
        // A manifest holding only a bare [bundle] header is refused as well.
        assertThrows(ForbiddenException.class, () -> upload(host, IlluminateBundles.zip(Map.of("bundle.toml", "[bundle]"))));

        // One accepted upload and three refusals leave exactly one stored GridFS file and one
        // bundle record, so a refused upload keeps neither.
        final MongoDatabase db = host.get(MongoConnection.class).getMongoDatabase();
        assertEquals(1, db.getCollection("files.files").countDocuments());
        assertEquals(1, db.getCollection("illuminate_bundle").countDocuments());
    }

    @Test
    void anExistingLookupTableOfTheSameNameStopsTheInstallAndDisablesThePacks() throws Exception {
        final TestHost host = IlluminateModuleTest.start(Map.of());
        upload(host, IlluminateBundles.zip("1.0.0"));
        // Inserted straight into lut_tables, under the name the asserted message shows the install
        // wanting for its own table.
        host.get(MongoConnection.class).getMongoDatabase().getCollection("lut_tables")
                .insertOne(new Document("name", "illuminate-ports").append("title", "Mine"));

        // The sets are wrapped in HashSet so the service gets mutable sets rather than the
        // immutable ones from Set.of.
        final BundleInstallationException e = assertThrows(BundleInstallationException.class, () -> host.get(BundleManagementService.class)
                .installPacksForBundle("1.0.0", new HashSet<>(Set.of("windows")), new HashSet<>(), IlluminateModuleTest.TOKEN, "admin"));
        assertTrue(e.getMessage().contains("lookup table 'illuminate-ports'"), e.getMessage());
        // After the failed install, every pack in the active bundle record is left disabled.
        assertTrue(host.get(BundleDao.class).getActiveBundle().orElseThrow().packs().stream().noneMatch(ProcessingPackRecord::enabled));
    }

    @Test
    void overridesNeedAnInstalledAdapter() throws Exception {
        final TestHost host = IlluminateModuleTest.start(Map.of());
        // A fresh host has no installed bundle, so adapter-ports has no adapter and the override
        // is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> host.get(CSVFileDataAdapterOverrideService.class)
                .setOverridesForDataAdapter("adapter-ports", Map.of("22", "x")));
    }

    @Test
    void routeToPipelineGroupByIdOrNotAtAll() throws Exception {
        final TestHost host = IlluminateModuleTest.start(Map.of());
        final RouteToPipelineGroup function = host.get(RouteToPipelineGroup.class);
        final Message message = new Message("m", "s", org.joda.time.DateTime.now());
        // One context is shared by all calls, so routed groups accumulate on the same message.
        final EvaluationContext context = new EvaluationContext(message);

        // With neither id nor tag, nothing is routed.
        function.evaluate(new FunctionArgs(Map.of()), context);
        assertTrue(IlluminateState.routedPipelineGroups(message).isEmpty());
        function.evaluate(new FunctionArgs(Map.of("id", "g1")), context);
        // Routing by the same id twice records it once, so the list stays ["g1"].
        function.evaluate(new FunctionArgs(Map.of("id", "g1")), context);
        assertEquals(List.of("g1"), IlluminateState.routedPipelineGroups(message));
        // routing by tag needs a loaded bundle
        assertThrows(IllegalStateException.class, () -> function.evaluate(new FunctionArgs(Map.of("tag", "windows")), context));
    }

    @Test
    void hubVersionsAndTheNewVersionCheckInterval() {
        // A missing patch is filled with zero ("5.1" becomes 5.1.0), surrounding whitespace is
        // trimmed, and a non-numeric value yields null rather than an exception.
        assertEquals("5.1.0", IlluminateVersionParser.parse("5.1").toString());
        assertEquals("5.1.2", IlluminateVersionParser.parse(" 5.1.2 ").toString());
        assertNull(IlluminateVersionParser.parse("latest"));
        // Each value must pass JadConfig processing of IlluminateConfiguration, including "0s", so
        // a zero interval is accepted.
        for (String accepted : List.of("0s", "12h", "24h")) {
            assertDoesNotThrow(() -> new JadConfig(new InMemoryRepository(Map.of("illuminate_hub_new_version_check_interval", accepted)),
                    new IlluminateConfiguration()).process());
        }
    }
}
