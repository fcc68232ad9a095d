/*
 * Stores asset sources in a MongoDB collection through the paginated base service and tests their
 * connections. create and update both call validate before saving. validate needs a non-blank
 * title and a config type that is a key in the injected factory map. The same map, keyed by config
 * type, picks the backend whose testConnection runs. Every lookup by id goes through the
 * overridden get, so a string that is not a valid ObjectId acts like a missing record: update
 * throws NotFoundException, testConnection(String) returns a failure result and the bulk test
 * records false.
 */
package org.zennoren.plugins.securityapp.asset.sources;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.ws.rs.NotFoundException;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.plugin.rest.ValidationFailureException;
import org.graylog2.plugin.rest.ValidationResult;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.search.SearchQueryField;
import org.graylog2.search.SearchQueryParser;
import org.mongojack.DBQuery;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetSourceBackend;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetSourceBackendDto;
import org.zennoren.plugins.securityapp.asset.sources.rest.AssetSourceTestResult;
import org.zennoren.plugins.securityapp.asset.sources.rest.BulkAssetSourceBackendRequest;
import org.zennoren.plugins.securityapp.asset.sources.rest.BulkAssetSourceBackendTestResponse;

/**
 * Stores asset sources in "asset_sources" and tests their connections through the backend
 * registered for the source's config type.
 */
@Singleton
public class AssetSourceBackendService extends PaginatedDbService<AssetSourceBackendDto> {
    /**
     * Passed to the base constructor as the collection name.
     */
    public static final String COLLECTION_NAME = "asset_sources";

    /**
     * Query text without a field prefix is matched against the title. The "id" field is mapped to
     * _id as an ObjectId, and "type" to the nested config.type.
     */
    private final SearchQueryParser searchQueryParser = new SearchQueryParser(AssetSourceBackendDto.FIELD_TITLE,
            Map.of("id", SearchQueryField.create("_id", SearchQueryField.Type.OBJECT_ID),
                    "type", SearchQueryField.create("config.type")));
    /**
     * Backend factories keyed by config type string. A type missing here fails validate and makes
     * testConnection report an unknown type.
     */
    private final Map<String, AssetSourceBackend.Factory<? extends AssetSourceBackend>> sourceFactories;

    @Inject
    public AssetSourceBackendService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper,
                                     Map<String, AssetSourceBackend.Factory<? extends AssetSourceBackend>> sourceFactories) {
        super(mongoConnection, mapper, AssetSourceBackendDto.class, COLLECTION_NAME);
        this.sourceFactories = sourceFactories;
    }

    /** A null filter lets every match through. */
    public PaginatedResponse<AssetSourceBackendDto> findPaginated(String query, int page, int perPage, String order,
                                                                  String sort, Predicate<AssetSourceBackendDto> filter) {
        final DBQuery.Query dbQuery = searchQueryParser.parse(query).toDBQuery();
        // The predicate goes to the base service only when one is given. Both branches pass the
        // same parsed query, sort and paging.
        final PaginatedList<AssetSourceBackendDto> list = filter == null
                ? findPaginatedWithQueryAndSort(dbQuery, getSortBuilder(order, sort), page, perPage)
                : findPaginatedWithQueryFilterAndSort(dbQuery, filter, getSortBuilder(order, sort), page, perPage);
        return PaginatedResponse.create("asset_sources", list);
    }

    public AssetSourceBackendDto create(AssetSourceBackendDto dto) {
        validate(dto);
        // Drops any id sent in the body, so the stored id comes from the save and not from the
        // request.
        return save(dto.toBuilder().id(null).build());
    }

    public AssetSourceBackendDto update(String id, AssetSourceBackendDto dto) {
        get(id).orElseThrow(() -> new NotFoundException("Unable to find asset source to edit."));
        validate(dto);
        // The path id replaces any id in the body, so the save writes over the document that was
        // just found.
        return save(dto.toBuilder().id(id).build());
    }

    public AssetSourceTestResult testConnection(AssetSourceBackendDto dto) {
        // The config's type string, for example "active-directory", selects the factory.
        final AssetSourceBackend.Factory<? extends AssetSourceBackend> factory = sourceFactories.get(dto.config().type());
        if (factory == null) {
            return AssetSourceTestResult.createFailure("Unknown asset source type: " + dto.config().type(), List.of());
        }
        // A new backend is built from the DTO for each test. Nothing is kept between calls.
        return factory.create(dto).testConnection();
    }

    public AssetSourceTestResult testConnection(String id) {
        // An id that is absent, or that is not a valid ObjectId, gives a failure result instead of
        // an exception.
        return get(id).map(this::testConnection)
                .orElseGet(() -> AssetSourceTestResult.createFailure("Unable to find asset source with ID: " + id, List.of()));
    }

    /** Whether each source's test passed, by id; unknown ids fail. */
    public BulkAssetSourceBackendTestResponse testConnections(BulkAssetSourceBackendRequest request) {
        // LinkedHashMap keeps results in the order of the requested ids. A repeated id is tested
        // again, keeps its first position and holds the last result.
        final Map<String, Boolean> results = new LinkedHashMap<>();
        request.ids().forEach(id -> results.put(id, testConnection(id).isSuccess()));
        return BulkAssetSourceBackendTestResponse.builder().results(results).build();
    }

    private void validate(AssetSourceBackendDto dto) {
        // All errors are collected before anything is thrown, so a body with a blank title and an
        // unknown type reports both.
        final ValidationResult result = new ValidationResult();
        if (dto.title() == null || dto.title().isBlank()) {
            result.addError(AssetSourceBackendDto.FIELD_TITLE, "Title is required.");
        }
        if (!sourceFactories.containsKey(dto.config().type())) {
            result.addError("config", "Unknown asset source type: " + dto.config().type());
        }
        if (result.failed()) {
            throw new ValidationFailureException(result);
        }
    }

    @Override
    public Optional<AssetSourceBackendDto> get(String id) {
        // Strings that are not valid ObjectIds return empty without reaching the base lookup. For
        // example, "abc" gives Optional.empty().
        return org.bson.types.ObjectId.isValid(id) ? super.get(id) : Optional.empty();
    }
}
