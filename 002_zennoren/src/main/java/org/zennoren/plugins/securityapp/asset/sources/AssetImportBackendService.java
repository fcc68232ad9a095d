/*
 * Creates, updates, reads, lists and deletes stored import-mapping configurations, each tied to an
 * asset source, through DBAssetImportBackendService. Create and update both build a full DTO, then
 * run validateConfig before saving. That check merges the DTO's own validation with a check that
 * its source exists in AssetSourceBackendService, and throws once with all collected errors. The
 * other methods pass straight through to the database service.
 */
package org.zennoren.plugins.securityapp.asset.sources;

import java.util.Optional;
import java.util.function.Predicate;

import javax.inject.Inject;
import javax.validation.constraints.NotBlank;
import javax.ws.rs.NotFoundException;

import org.zennoren.plugins.securityapp.asset.sources.model.AssetImportBackendDto;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetImportBackendRequest;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetSourceBackendDto;
import org.zennoren.plugins.securityapp.asset.sources.model.DBAssetImportBackendService;
import org.graylog2.database.PaginatedList;
import org.graylog2.plugin.rest.ValidationFailureException;
import org.graylog2.plugin.rest.ValidationResult;
import org.graylog2.rest.models.PaginatedResponse;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Sits between the REST layer and persistence; AssetImportService also uses it to load
 * configurations by id and to record import times.
 */
public class AssetImportBackendService {

    private final DBAssetImportBackendService dbAssetImportService;
    private final AssetSourceBackendService assetSourceBackendService;

    @Inject
    public AssetImportBackendService(DBAssetImportBackendService dbAssetImportService, AssetSourceBackendService assetSourceBackendService) {
        this.dbAssetImportService = dbAssetImportService;
        this.assetSourceBackendService = assetSourceBackendService;
    }

    /**
     * Paging, sorting and the optional predicate are all handled by the database service; the
     * result is wrapped under the "asset_import_backend_configs" key.
     */
    public PaginatedResponse<AssetImportBackendDto> findPaginatedForSource(String sourceId,
                                                                           String query,
                                                                           int page,
                                                                           int perPage,
                                                                           String order,
                                                                           String sort,
                                                                           Predicate<AssetImportBackendDto> filter) {
        final PaginatedList<AssetImportBackendDto> paginatedList =
                dbAssetImportService.findPaginatedForSource(sourceId, query, page, perPage, order, sort, filter);
        return PaginatedResponse.create("asset_import_backend_configs", paginatedList);
    }

    public AssetImportBackendDto create(@NotBlank String sourceId, AssetImportBackendRequest request) {
        // One timestamp is taken so createdAt and updatedAt are identical on a new record.
        final DateTime now = DateTime.now(DateTimeZone.UTC);
        final AssetImportBackendDto toSave = AssetImportBackendDto.builder()
                .title(request.title())
                .category(request.category())
                .priority(request.priority())
                .description(request.description())
                .config(request.config())
                .assetSourceId(sourceId)
                .createdAt(now)
                .updatedAt(now)
                .build();
        // Runs before save so an invalid config or an unknown source id is never persisted.
        validateConfig(toSave);
        return dbAssetImportService.save(toSave);
    }

    public AssetImportBackendDto update(String importId, AssetImportBackendRequest request) {
        // An unknown id becomes a JAX-RS NotFoundException, which maps to a 404 response.
        final AssetImportBackendDto existingDto = get(importId).orElseThrow(() -> new NotFoundException("Unable to find asset import backend to edit."));
        // toBuilder keeps fields the request does not carry, such as the source id and createdAt;
        // only the listed fields are replaced and updatedAt is refreshed.
        final AssetImportBackendDto toSave = existingDto.toBuilder()
                .title(request.title())
                .category(request.category())
                .priority(request.priority())
                .updatedAt(DateTime.now(DateTimeZone.UTC))
                .description(request.description())
                .config(request.config())
                .build();
        validateConfig(toSave);
        return dbAssetImportService.save(toSave);
    }

    public void updateLastImportedTime(String importId) {
        dbAssetImportService.updateLastImportedTime(importId);
    }

    public void delete(String importId) {
        dbAssetImportService.delete(importId);
    }

    public Optional<AssetImportBackendDto> get(String id) {
        return dbAssetImportService.get(id);
    }

    /**
     * Errors accumulate on the same ValidationResult, so a response can report both field errors
     * and a missing source together.
     */
    private void validateConfig(AssetImportBackendDto config) {
        final ValidationResult result = config.validate();
        final Optional<AssetSourceBackendDto> source = assetSourceBackendService.get(config.assetSourceId());
        if (source.isEmpty()) {
            result.addError("asset_source_id", "Asset source does not exists.");
        }
        if (result.failed()) {
            throw new ValidationFailureException(result);
        }
    }
}
