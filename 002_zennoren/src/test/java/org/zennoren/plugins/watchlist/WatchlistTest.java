/*
 * Runs one host with licence, enterprise lookup and watchlist modules for the whole class and
 * drives the watchlist three ways: over HTTP, through its resource object called directly, and
 * through its pipeline functions. All tests share that host and its stored watchlist values, so a
 * value added in one test is still there in the others. One test deletes the "watchlist" lookup
 * table and rebuilds it through its migration in a finally block, so the other tests still find
 * it.
 */
package org.zennoren.plugins.watchlist;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;

import org.graylog2.lookup.db.DBLookupTableService;
import org.graylog2.lookup.dto.LookupTableDto;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.plugins.lookup.EnterpriseLookupModule;
import org.zennoren.plugins.migrations.V20210921135400_CreateWatchlistLookupTables;
import org.zennoren.plugins.pipelineprocessor.ast.functions.Function;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionArgs;
import org.zennoren.plugins.watchlist.rest.CheckFieldsRequest;
import org.zennoren.plugins.watchlist.rest.CheckFieldsResponse;
import org.zennoren.plugins.watchlist.rest.WatchlistRequest;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class WatchlistTest {
    private static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        host = TestHost.start(Map.of(), new LicenseModule(), new EnterpriseLookupModule(), new EnterpriseWatchlistModule());
    }

    /**
     * Reads the request from JSON with the ObjectMapper bound in the host's injector.
     */
    private static CheckFieldsRequest check(String json) throws Exception {
        return host.get(ObjectMapper.class).readValue(json, CheckFieldsRequest.class);
    }

    @Test
    void restAnswers402WithoutSecurityLicense() throws Exception {
        // These calls go over HTTP as root; with no security licence installed, both endpoints
        // answer 402, even the check with an empty body.
        assertEquals(402, host.request("POST", "/watchlist/add", "{\"type\":\"ip\",\"values\":[\"10.0.0.1\"]}").statusCode());
        assertEquals(402, host.request("POST", "/watchlist/checkFieldValues", "{}").statusCode());
    }

    @Test
    void addCheckAndRemoveValues() throws Exception {
        // Calling the resource object directly rather than over HTTP, these calls don't get the
        // 402 seen above.
        final WatchlistResource resource = host.get(WatchlistResource.class);
        resource.add(WatchlistRequest.create(WatchlistType.USER, List.of("mallory")));
        resource.add(WatchlistRequest.create(WatchlistType.USER, List.of("eve")));

        // Of bob, eve and alice only eve is listed, so the user result names source_user alone;
        // the request has no ip part, so that result is Optional.empty() rather than an empty set.
        final CheckFieldsResponse found = resource.checkValues(check("{\"user\":{\"source_user\":[\"bob\",\"eve\"],\"target_user\":[\"alice\"]}}"));
        assertEquals(Optional.of(Set.of("source_user")), found.user());
        assertEquals(Optional.empty(), found.ip());

        resource.remove(WatchlistRequest.create(WatchlistType.USER, List.of("eve")));
        // Once eve is removed, the user part is still in the request, so the result is an empty
        // set, not Optional.empty().
        assertEquals(Optional.of(Set.of()), resource.checkValues(check("{\"user\":{\"source_user\":[\"eve\"]}}")).user());

        // Adding an empty list and removing two values at once both give BadRequestException, and
        // removing a HASH value gives NotFoundException with a message naming the type.
        assertThrows(BadRequestException.class, () -> resource.add(WatchlistRequest.create(WatchlistType.IP, List.of())));
        assertThrows(BadRequestException.class, () -> resource.remove(WatchlistRequest.create(WatchlistType.IP, List.of("a", "b"))));
        assertEquals("Type missing in Watchlist: HASH", assertThrows(NotFoundException.class,
                () -> resource.remove(WatchlistRequest.create(WatchlistType.HASH, List.of("x")))).getMessage());
    }

    @Test
    void pipelineFunctionsUseTheWatchlist() {
        // The TypeLiteral is needed because Guice keys a generic binding by its full type, which a
        // plain Class can't express.
        final Map<String, Function<?>> functions = host.injector.getInstance(Key.get(new TypeLiteral<Map<String, Function<?>>>() {}));
        // The same ip value goes through every call, so the results run false, true, true, true,
        // false: contains before add, add, contains after it, remove, and contains after removal.
        final FunctionArgs args = new FunctionArgs(Map.of("type", "ip", "value", "10.9.9.9"));
        assertEquals(false, functions.get("watchlist_contains").evaluate(args, null));
        assertEquals(true, functions.get("watchlist_add").evaluate(args, null));
        assertEquals(true, functions.get("watchlist_contains").evaluate(args, null));
        assertEquals(true, functions.get("watchlist_remove").evaluate(args, null));
        assertEquals(false, functions.get("watchlist_contains").evaluate(args, null));
    }

    @Test
    void missingWatchlistTableIsNotFoundUntilTheMigrationRecreatesIt() {
        final DBLookupTableService tables = host.get(DBLookupTableService.class);
        final LookupTableDto table = tables.get("watchlist").orElseThrow();
        // With the table gone, both add and checkValues fail with NotFoundException, even for an
        // empty check request.
        tables.delete(table.id());
        try {
            final WatchlistResource resource = host.get(WatchlistResource.class);
            assertThrows(NotFoundException.class, () -> resource.add(WatchlistRequest.create(WatchlistType.IP, List.of("10.0.0.1"))));
            assertThrows(NotFoundException.class, () -> resource.checkValues(check("{}")));
        } finally {
            // In finally, so the table is back for the other tests even when an assert above
            // fails.
            host.get(V20210921135400_CreateWatchlistLookupTables.class).upgrade();
        }
        // The recreated table must refer to the same data adapter as the one that was deleted.
        assertEquals(table.dataAdapterId(), tables.get("watchlist").orElseThrow().dataAdapterId());
    }
}
