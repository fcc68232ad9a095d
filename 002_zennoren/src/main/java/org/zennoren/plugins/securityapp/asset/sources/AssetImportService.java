/*
 * Runs import mappings against asset sources, either for real or as a test, and reports the
 * outcome as an AssetImportResult. Each path loads the source and, for stored mappings, the import
 * configuration, then picks a backend factory from importBackendFactories by the config's type and
 * creates the backend. A real import that succeeds records the mapping's last import time through
 * AssetImportBackendService. Test runs, from either an unsaved request or a stored mapping, call
 * the backend's test() and are then trimmed by formatTestResult. Lookup failures and unknown types
 * are returned as failure results rather than thrown.
 */
package org.zennoren.plugins.securityapp.asset.sources;

import io.jsonwebtoken.lang.Collections;

import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.zennoren.plugins.securityapp.asset.sources.model.AssetImportBackend;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetImportBackendDto;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetImportBackendRequest;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetSourceBackendDto;
import org.zennoren.plugins.securityapp.asset.sources.rest.AssetImportResult;
import org.zennoren.plugins.securityapp.asset.sources.rest.AssetImportTestRequest;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssetImportService {

    private static final Logger LOG = LoggerFactory.getLogger(AssetImportService.class);
    /**
     * Cap on how many result entries a test import returns.
     */
    private static final int MAX_TEST_RESULTS = 10;

    private final AssetSourceBackendService sourceBackendService;
    private final AssetImportBackendService importBackendService;
    /**
     * Keyed by the import config's type string; a type with no entry makes backend creation yield
     * an empty Optional.
     */
    private final Map<String, AssetImportBackend.Factory<? extends AssetImportBackend>> importBackendFactories;

    @Inject
    public AssetImportService(AssetSourceBackendService sourceBackendService,
                              AssetImportBackendService importBackendService,
                              Map<String, AssetImportBackend.Factory<? extends AssetImportBackend>> importBackendFactories) {
        this.sourceBackendService = sourceBackendService;
        this.importBackendService = importBackendService;
        this.importBackendFactories = importBackendFactories;
    }

    /**
     * Tests a configuration that has not been saved: the request is turned into a transient DTO,
     * so nothing is persisted and no import time is recorded.
     */
    public AssetImportResult testImport(String sourceId, AssetImportTestRequest request) {

        final Optional<AssetSourceBackendDto> sourceBackendDto = sourceBackendService.get(sourceId);
        if (sourceBackendDto.isEmpty()) {
            return AssetImportResult.createFailure("Unable to find asset source backend with ID: " + sourceId);
        }

        final Optional<AssetImportBackend> assetImportBackend = createAssetImportBackend(sourceBackendDto.get(), request.assetImportBackendConfiguration());

        if (assetImportBackend.isPresent()) {
            final AssetImportResult result = assetImportBackend.get().test();
            // Errors are logged with their count but still returned to the caller.
            if (!Collections.isEmpty(result.errors())) {
                LOG.warn("[{}] errors occurred during asset test import: [{}]", result.errors().size(), result.errors());
            }
            return formatTestResult(result);
        } else {
            return AssetImportResult.createFailure("Unknown asset import backend type: " + request.assetImportBackendConfiguration().config().type());
        }
    }

    /**
     * Tests a stored mapping; unlike importAssets(sourceId, importId), this never updates the last
     * import time.
     */
    public AssetImportResult testImport(String sourceId, String importId) {
        final AssetImportResult result = importAssets(true, sourceId, importId);
        if (!Collections.isEmpty(result.errors())) {
            LOG.warn("[{}] errors occurred during asset test import: [{}]", result.errors().size(), result.errors());
        }
        return formatTestResult(result);
    }

    /**
     * With 25 results a success keeps entries 0 to 9; with 4 it keeps all 4. A failure is rebuilt
     * with only its message and errors.
     */
    private AssetImportResult formatTestResult(AssetImportResult result) {
        // only return the first 10 results for test imports.
        if (result.isSuccess()) {
            return AssetImportResult.createSuccess(result.message(), result.result().subList(0, Math.min(MAX_TEST_RESULTS, result.result().size())), result.errors());
        } else {
            return AssetImportResult.createFailure(result.message(), result.errors());
        }
    }

    /**
     * The last import time is written only when the result reports success, while errors are
     * logged whether it succeeded or not.
     */
    public AssetImportResult importAssets(String sourceId, String importId) {
        final AssetImportResult result = importAssets(false, sourceId, importId);
        if (result.isSuccess()) {
            importBackendService.updateLastImportedTime(importId);
        }
        if (!Collections.isEmpty(result.errors())) {
            LOG.warn("[{}] errors occurred during asset import: [{}]", result.errors().size(), result.errors());
        }
        return result;
    }

    /**
     * Shared by the real and test paths; the source is looked up first, so a missing source is
     * reported even when the import id is also unknown.
     */
    private AssetImportResult importAssets(boolean isTest, String sourceId, String importId) {

        final Optional<AssetSourceBackendDto> sourceBackendDto = sourceBackendService.get(sourceId);
        if (sourceBackendDto.isEmpty()) {
            return AssetImportResult.createFailure("Unable to find asset source backend with ID: " + sourceId);
        }
        final Optional<AssetImportBackendDto> importBackendDto = importBackendService.get(importId);
        if (importBackendDto.isEmpty()) {
            return AssetImportResult.createFailure("Unable to find asset import backend with ID: " + importId);
        }

        final Optional<AssetImportBackend> assetImportBackend = createAssetImportBackend(sourceBackendDto.get(), importBackendDto.get());
        if (assetImportBackend.isPresent()) {
            if (!isTest) {
                return assetImportBackend.get().importAssets();
            } else {
                return assetImportBackend.get().test();
            }
        } else {
            return AssetImportResult.createFailure("Unknown asset import backend type: " + importBackendDto.get().config().type());
        }
    }

    /**
     * The DTO gets the loaded source's id and no id of its own; createdAt and updatedAt come from
     * two separate now() calls.
     */
    private Optional<AssetImportBackend> createAssetImportBackend(AssetSourceBackendDto sourceBackendDto, AssetImportBackendRequest request) {
        final AssetImportBackendDto importBackendDto = AssetImportBackendDto.builder()
                .title(request.title())
                .category(request.category())
                .priority(request.priority())
                .description(request.description())
                .config(request.config())
                .assetSourceId(sourceBackendDto.id())
                .createdAt(DateTime.now(DateTimeZone.UTC))
                .updatedAt(DateTime.now(DateTimeZone.UTC))
                .build();
        return createAssetImportBackend(sourceBackendDto, importBackendDto);
    }

    private Optional<AssetImportBackend> createAssetImportBackend(AssetSourceBackendDto sourceBackendDto, AssetImportBackendDto importBackendDto) {
        // The lookup uses the type inside the import config, the same value quoted in the "Unknown
        // asset import backend type" failures.
        final AssetImportBackend.Factory<? extends AssetImportBackend> factory = importBackendFactories.get(importBackendDto.config().type());
        if (factory == null) {
            return Optional.empty();
        }
        return Optional.of(factory.create(importBackendDto, sourceBackendDto));
    }

}
