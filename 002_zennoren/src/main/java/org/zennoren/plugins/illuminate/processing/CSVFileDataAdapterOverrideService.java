/*
 * Manages user overrides for Illuminate CSV data adapters installed through lookup entity
 * mappings. getInstalledDataAdapters collects the stored adapter object ids of all mappings and
 * keeps the adapters whose config is an Illuminate CSV config. setOverridesForDataAdapter resolves
 * a mapping, reads the adapter's case-insensitivity setting, then replaces the overrides stored
 * under the mapping's bundle adapter id. getOverridesForAdapter reads them back.
 */
package org.zennoren.plugins.illuminate.processing;

import org.bson.types.ObjectId;
import org.graylog2.lookup.db.DBDataAdapterService;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.zennoren.plugins.illuminate.lookup.DBLookupEntityMappingService;
import org.zennoren.plugins.illuminate.lookup.LookupEntityMapping;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateCSVFileDataAdapter;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateOverrideProvider;

import javax.inject.Inject;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** Overrides of the installed Illuminate CSV data adapters (by bundle adapter id or stored adapter id). */
public class CSVFileDataAdapterOverrideService {
    private final DBLookupEntityMappingService mappingService;
    private final DBDataAdapterService dataAdapterService;
    private final IlluminateOverrideProvider overrideProvider;

    @Inject
    public CSVFileDataAdapterOverrideService(DBLookupEntityMappingService mappingService,
                                             DBDataAdapterService dataAdapterService,
                                             IlluminateOverrideProvider overrideProvider) {
        this.mappingService = mappingService;
        this.dataAdapterService = dataAdapterService;
        this.overrideProvider = overrideProvider;
    }

    public Set<DataAdapterDto> getInstalledDataAdapters() {
        final Set<String> adapterObjectIds = mappingService.findAll().stream()
                .map(LookupEntityMapping::dataAdapterObjectId).collect(Collectors.toSet());
        return dataAdapterService.findByIds(adapterObjectIds).stream()
                .filter(IlluminateLookupTableServiceFactory::isIlluminateCsvAdapter)
                .collect(Collectors.toSet());
    }

    /** Replaces all overrides of the adapter. */
    public void setOverridesForDataAdapter(String dataAdapterId, Map<String, String> overrides) {
        // A string that is a valid ObjectId is matched against stored adapter object ids by
        // scanning all mappings; any other string is looked up as a bundle adapter id. An unknown
        // id throws IllegalArgumentException before anything is deleted.
        final LookupEntityMapping mapping = (ObjectId.isValid(dataAdapterId)
                ? mappingService.findAll().stream().filter(m -> m.dataAdapterObjectId().equals(dataAdapterId)).findFirst()
                : mappingService.getByAdapterId(dataAdapterId))
                .orElseThrow(() -> new IllegalArgumentException("No installed Illuminate data adapter " + dataAdapterId));
        // Falls back to case-sensitive when the stored adapter is not found or its config is not
        // an Illuminate CSV config.
        final boolean caseInsensitive = dataAdapterService.get(mapping.dataAdapterObjectId())
                .map(DataAdapterDto::config)
                .filter(IlluminateCSVFileDataAdapter.Config.class::isInstance)
                .map(config -> ((IlluminateCSVFileDataAdapter.Config) config).caseInsensitiveLookup())
                .orElse(false);
        // Deleting first makes this a full replacement: an empty map simply clears all overrides
        // of the adapter.
        overrideProvider.deleteAllByAdapterId(mapping.dataAdapterId());
        if (!overrides.isEmpty()) {
            overrideProvider.insertOverridesForAdapterId(mapping.dataAdapterId(), mapping.dataAdapterObjectId(), caseInsensitive, overrides);
        }
    }

    /**
     * The id is passed through unchanged, unlike setOverridesForDataAdapter, which also accepts a
     * stored object id.
     */
    public Map<String, String> getOverridesForAdapter(String dataAdapterId) {
        return overrideProvider.getByAdapterId(dataAdapterId);
    }
}
