/*
 * Integration tests for the MongoDB-backed lookup data adapter entries, run against one TestHost
 * that is started once for the whole class. Each test saves its own data adapter first, so entries
 * from different tests stay apart by adapter id while sharing the host's database. Tests reach the
 * code in three ways: HTTP requests through host.request, direct calls on the resource object, and
 * direct calls on the entry service. The first test expects reads over REST to work while writes
 * over REST are answered 402.
 */
package org.zennoren.plugins.lookup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.BadRequestException;

import org.graylog2.lookup.db.DBDataAdapterService;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.graylog2.plugin.PluginModule;
import org.graylog2.plugin.lookup.LookupDataAdapterConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.plugins.lookup.adapters.MongoDBDataAdapter;
import org.zennoren.plugins.lookup.dto.MongoDBDataAdapterEntry;
import org.zennoren.plugins.lookup.rest.MongoDBDataAdapterResource;
import org.zennoren.plugins.lookup.service.MongoDBDataAdapterService;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LookupTest {
    private static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // The anonymous PluginModule registers OtherConfig under the type name "other", so an
        // adapter with a non-MongoDB configuration can be saved and read back;
        // createRefusesUnknownAndNonMongoAdapters depends on this registration.
        host = TestHost.start(Map.of(), new LicenseModule(), new EnterpriseLookupModule(), new PluginModule() {
            @Override
            protected void configure() {
                registerJacksonSubtype(OtherConfig.class, "other");
            }
        });
        // Sets root as the acting user for the resource and service calls the tests make directly.
        TestHost.actAsRoot();
    }

    /**
     * Saves an adapter whose name and title are both the given name and returns the id assigned on
     * save; REST paths, entries and stats are all keyed by that id.
     */
    private static String adapter(String name, LookupDataAdapterConfiguration config) {
        return host.get(DBDataAdapterService.class).save(DataAdapterDto.builder().name(name).title(name).config(config).build()).id();
    }

    /**
     * Sets only key and values; the entry id, adapter id and TTL are left for the caller or the
     * resource to fill. With no values given, the list is empty, as in entry("k").
     */
    private static MongoDBDataAdapterEntry entry(String key, String... values) {
        return MongoDBDataAdapterEntry.builder().key(key).values(List.of(values)).build();
    }

    @Test
    void listAndStatsOverRestWhileWritesNeedLicense() throws Exception {
        // Config(false) keeps keys as given; the next test uses Config(true), which normalises
        // keys to CIDR notation.
        final String id = adapter("rest", new MongoDBDataAdapter.Config(false));
        final MongoDBDataAdapterService service = host.get(MongoDBDataAdapterService.class);
        for (String key : List.of("alpha", "beta", "gamma")) {
            // The entries go in through the service rather than over HTTP, because the POST
            // further down is expected to be refused with 402; the adapter id has to be set on the
            // entry here.
            service.saveWithTtl(entry(key, "v").toBuilder().dataAdapterId(id).build());
        }

        final ObjectMapper mapper = host.get(ObjectMapper.class);
        // With per_page=2 and order=desc, total still counts all 3 entries, and only 2 come back:
        // sorted descending, alpha, beta and gamma start with gamma.
        final JsonNode page = mapper.readTree(host.request("GET", "/lookup/adapters/mongodb/" + id + "?per_page=2&order=desc", null).body());
        assertEquals(3, page.get("total").asInt());
        assertEquals("gamma", page.at("/entries/0/key").asText());
        assertEquals(2, page.get("entries").size());
        // The query key:et is expected to match on part of the key: of alpha, beta and gamma only
        // beta contains "et", so it is the first entry returned.
        final JsonNode found = mapper.readTree(host.request("GET", "/lookup/adapters/mongodb/" + id + "?query=key:et", null).body());
        assertEquals("beta", found.at("/entries/0/key").asText());
        // The stats endpoint counts every entry of the adapter, 3 here, without paging.
        assertEquals(3, mapper.readTree(host.request("GET", "/lookup/adapters/mongodb/stats/" + id, null).body()).get("entries_count").asInt());

        // Both the single create and the delete of all entries are expected to answer 402 on this
        // host, while the GETs above answered normally.
        assertEquals(402, host.request("POST", "/lookup/adapters/mongodb/" + id, "{\"key\":\"delta\",\"values\":[\"v\"]}").statusCode());
        assertEquals(402, host.request("DELETE", "/lookup/adapters/mongodb/" + id, null).statusCode());
    }

    @Test
    void createNormalisesCidrKeysAndSetsTtl() {
        final MongoDBDataAdapterResource resource = host.get(MongoDBDataAdapterResource.class);
        // Config(true) turns on CIDR keys: a single address gets a host prefix (/32 for IPv4, /128
        // for IPv6), a key that already has a prefix keeps it, and text that is no address is
        // refused.
        final String cidr = adapter("cidr", new MongoDBDataAdapter.Config(true));

        assertEquals("10.0.0.1/32", resource.create(cidr, entry("10.0.0.1", "a")).key());
        assertEquals("2001:db8::1/128", resource.create(cidr, entry("2001:db8::1", "b")).key());
        assertEquals("10.1.0.0/16", resource.create(cidr, entry("10.1.0.0/16", "c")).key());
        assertThrows(BadRequestException.class, () -> resource.create(cidr, entry("not-an-ip", "d")));
        assertTrue(assertThrows(BadRequestException.class, () -> resource.create(cidr, entry("10.0.0.1", "e")))
                .getMessage().contains("already exists for data adapter <" + cidr + ">"));

        // An entry with no values and a TTL of 2 hours: the result is expected to have expireAfter
        // set and the adapter id filled in from the path argument, though the built entry had
        // none.
        final MongoDBDataAdapterEntry withTtl = resource.create(cidr, entry("10.2.0.0/16").toBuilder().ttl(2L).ttlUnit(TimeUnit.HOURS).build());
        assertNotNull(withTtl.expireAfter());
        assertEquals(cidr, withTtl.dataAdapterId());
    }

    @Test
    void createRefusesUnknownAndNonMongoAdapters() {
        final MongoDBDataAdapterResource resource = host.get(MongoDBDataAdapterResource.class);
        assertTrue(assertThrows(BadRequestException.class, () -> resource.create("000000000000000000000000", entry("k")))
                .getMessage().contains("Unable to find data adapter"));
        // This adapter exists, but its config is OtherConfig, so the refusal comes from the config
        // type and not from a failed lookup as in the case above.
        final String other = adapter("other", new OtherConfig("other"));
        assertTrue(assertThrows(BadRequestException.class, () -> resource.create(other, entry("k")))
                .getMessage().contains("is not a MongoDB data adapter"));
    }

    @Test
    void updateAndDeleteEntriesAndDropThemWithTheirAdapter() {
        final MongoDBDataAdapterResource resource = host.get(MongoDBDataAdapterResource.class);
        final MongoDBDataAdapterService service = host.get(MongoDBDataAdapterService.class);
        final String id = adapter("crud", new MongoDBDataAdapter.Config(false));
        // The returned entry is kept for its generated id, which update and delete need.
        final MongoDBDataAdapterEntry one = resource.create(id, entry("one", "1"));
        resource.create(id, entry("two", "2"));

        // Update replaces the values list instead of merging, so ["1"] becomes ["uno"].
        assertEquals(List.of("uno"), resource.update(id, one.id(), entry("one", "uno")).values());
        resource.delete(id, one.id());
        // With one deleted, only the entry for "two" is left.
        assertEquals(1, resource.stats(id).entriesCount());

        // Adding "3" and "2" to the existing ["2"] is expected to give ["2", "3"]: the duplicate
        // "2" is not added twice and the stored value stays first.
        assertEquals(List.of("2", "3"), service.addValuesToKey(id, "two", List.of("3", "2"), false).values());
        // Removing "2" from ["2", "3"] leaves ["3"].
        assertEquals(List.of("3"), service.removeValuesFromKey(id, "two", List.of("2")).values());
        // A TTL given as a bare number, 60 here, comes back with seconds as its unit.
        assertEquals(TimeUnit.SECONDS, service.assignTtl(id, "two", 60L).ttlUnit());

        resource.create(id, entry("three", "3"));
        // Deleting the adapter through DBDataAdapterService is expected to take its entries along,
        // so the count drops from 2 to 0.
        host.get(DBDataAdapterService.class).deleteAndPostEvent(id);
        assertEquals(0, resource.stats(id).entriesCount());

        // A separate adapter, so that deleteAllByDataAdapterId can be checked without the
        // event-driven removal above.
        final String all = adapter("all", new MongoDBDataAdapter.Config(false));
        resource.create(all, entry("x"));
        resource.deleteAllByDataAdapterId(all);
        assertEquals(0, resource.stats(all).entriesCount());
    }

    /** A data adapter configuration of another type. */
    public record OtherConfig(String type) implements LookupDataAdapterConfiguration {
    }
}
