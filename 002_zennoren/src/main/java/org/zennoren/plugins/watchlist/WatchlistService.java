/*
 * Every operation first resolves the data adapter id through the lookup table and checks that the
 * adapter still exists. It then reads or writes entries through the MongoDB adapter entry service,
 * keyed by the type's string. add and remove catch runtime failures and report them as
 * WatchlistResult errors. The reads give an empty set of watched values when the entry is missing.
 * No state is kept between calls, so each call queries storage again.
 */
package org.zennoren.plugins.watchlist;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.graylog2.lookup.db.DBDataAdapterService;
import org.graylog2.lookup.db.DBLookupTableService;
import org.graylog2.lookup.dto.LookupTableDto;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.plugins.lookup.dto.MongoDBDataAdapterEntry;
import org.zennoren.plugins.lookup.service.MongoDBDataAdapterService;
import org.zennoren.plugins.watchlist.rest.CheckFieldsRequest;
import org.zennoren.plugins.watchlist.rest.CheckFieldsResponse;
import org.zennoren.plugins.watchlist.results.CheckFieldsResult;
import org.zennoren.plugins.watchlist.results.WatchlistResult;

/**
 * The watchlist is the lookup table "watchlist" (created by V20210921135400_CreateWatchlistLookupTables)
 * over a MongoDB data adapter: one entry per WatchlistType, keyed by its type name, whose values are
 * the watched values.
 */
public class WatchlistService {
    private static final Logger LOG = LoggerFactory.getLogger(WatchlistService.class);

    public static final String LOOKUP_TABLE_NAME = "watchlist";
    public static final String DATA_ADAPTER_NAME = "watchlist-mongodb";

    private final DBLookupTableService lookupTableService;
    private final DBDataAdapterService dataAdapterService;
    /**
     * Reads and writes the value lists stored under each type key for a given adapter id.
     */
    private final MongoDBDataAdapterService entryService;

    @Inject
    public WatchlistService(DBLookupTableService lookupTableService, DBDataAdapterService dataAdapterService,
                            MongoDBDataAdapterService entryService) {
        this.lookupTableService = lookupTableService;
        this.dataAdapterService = dataAdapterService;
        this.entryService = entryService;
    }

    public WatchlistResult add(WatchlistType type, String value) {
        // A missing lookup table and an id that no longer names a data adapter both count as
        // watchlist not found.
        final Optional<String> adapterId = dataAdapterId();
        if (adapterId.isEmpty()) {
            return WatchlistResult.failure(WatchlistResultError.watchlistNotFound());
        }
        try {
            // No key check comes first here, unlike remove, so a missing type key is left to the
            // entry service.
            entryService.addValuesToKey(adapterId.get(), type.getType(), List.of(value), false);
            return WatchlistResult.success();
        } catch (RuntimeException e) {
            // The log carries the stack trace, while the caller receives only an unknown-error
            // result for the type.
            LOG.error("Couldn't add to watchlist {}", type.getType(), e);
            return WatchlistResult.failure(WatchlistResultError.unknownError(type));
        }
    }

    public WatchlistResult remove(WatchlistType type, String value) {
        final Optional<String> adapterId = dataAdapterId();
        if (adapterId.isEmpty()) {
            return WatchlistResult.failure(WatchlistResultError.watchlistNotFound());
        }
        // Removing from a type with no entry is reported as typeNotFound before any write is
        // tried.
        if (entryService.getByAdapterIdAndKey(adapterId.get(), type.getType()).isEmpty()) {
            return WatchlistResult.failure(WatchlistResultError.typeNotFound(type));
        }
        try {
            entryService.removeValuesFromKey(adapterId.get(), type.getType(), List.of(value));
            return WatchlistResult.success();
        } catch (RuntimeException e) {
            LOG.error("Couldn't remove from watchlist {}", type.getType(), e);
            return WatchlistResult.failure(WatchlistResultError.unknownError(type));
        }
    }

    /** False as well when the watchlist itself is missing. */
    public boolean contains(WatchlistType type, String value) {
        // watchedValues resolves the adapter id again and loads the whole value list, so each call
        // costs the adapter lookups plus one entry read.
        return watchedValues(type).contains(value);
    }

    /**
     * For each type in the request, the names of the fields with at least one watched value. Types
     * left out of the request are left out of the response.
     */
    public CheckFieldsResult checkFields(CheckFieldsRequest request) {
        // When the watchlist is missing, the error is set and the response is null, so callers
        // must check error before reading result.
        if (dataAdapterId().isEmpty()) {
            return new CheckFieldsResult(Optional.of(WatchlistResultError.watchlistNotFound()), null);
        }
        // Each request part is optional and maps to an optional set. An absent type stays absent
        // in the response, while a present type may map to an empty set.
        return new CheckFieldsResult(Optional.empty(), CheckFieldsResponse.create(
                request.ip().map(fields -> watchedFields(WatchlistType.IP, fields)),
                request.user().map(fields -> watchedFields(WatchlistType.USER, fields)),
                request.hash().map(fields -> watchedFields(WatchlistType.HASH, fields))));
    }

    private Set<String> watchedFields(WatchlistType type, Map<String, List<String>> valuesByField) {
        final Set<String> watched = watchedValues(type);
        return valuesByField.entrySet().stream()
                .filter(field -> field.getValue() != null && field.getValue().stream().anyMatch(watched::contains))
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
    }

    private Set<String> watchedValues(WatchlistType type) {
        // Returns an empty set when the watchlist or the type's entry is missing. Otherwise the
        // values are copied into a HashSet, so each contains check takes constant time.
        return dataAdapterId()
                .flatMap(adapterId -> entryService.getByAdapterIdAndKey(adapterId, type.getType()))
                .map(MongoDBDataAdapterEntry::values)
                .<Set<String>>map(HashSet::new)
                .orElse(Set.of());
    }

    private Optional<String> dataAdapterId() {
        // Both the lookup table and the adapter it points to must exist; otherwise the result is
        // empty.
        return lookupTableService.get(LOOKUP_TABLE_NAME)
                .map(LookupTableDto::dataAdapterId)
                .filter(id -> dataAdapterService.get(id).isPresent());
    }
}
