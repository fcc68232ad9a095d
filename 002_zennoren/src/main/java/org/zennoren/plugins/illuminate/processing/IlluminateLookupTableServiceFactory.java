/*
 * Builds a lookup table service from the current processing content. For each lookup table whose
 * data adapter the content defines, it takes the adapter's config and turns a standard CSV file
 * config into an Illuminate CSV config. It then creates an adapter with the factory registered for
 * the config's type and keys it by table name.
 */
package org.zennoren.plugins.illuminate.processing;

import org.graylog2.lookup.LookupTableService;
import org.graylog2.lookup.adapters.CSVFileDataAdapter;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.graylog2.lookup.dto.LookupTableDto;
import org.graylog2.plugin.lookup.LookupDataAdapter;
import org.graylog2.plugin.lookup.LookupDataAdapterConfiguration;
import org.graylog2.system.SystemEntity;
import org.zennoren.plugins.illuminate.bundle.content.BundleProcessingContent;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateCSVFileDataAdapter;
import org.zennoren.plugins.illuminate.processing.state.ProcessingContentProvider;

import javax.inject.Inject;
import java.util.HashMap;
import java.util.Map;

/** Builds the lookup table service of the enabled packs' lookup tables; bundle CSV adapters read from the bundle. */
public class IlluminateLookupTableServiceFactory {
    private final ProcessingContentProvider contentProvider;
    private final Map<String, LookupDataAdapter.Factory2> adapterFactories;

    @Inject
    public IlluminateLookupTableServiceFactory(ProcessingContentProvider contentProvider,
                                               @SystemEntity Map<String, LookupDataAdapter.Factory2> adapterFactories) {
        this.contentProvider = contentProvider;
        this.adapterFactories = adapterFactories;
    }

    public LookupTableService create() {
        final BundleProcessingContent content = contentProvider.get();
        final Map<String, LookupDataAdapter> adaptersByTable = new HashMap<>();
        for (LookupTableDto table : content.lookupTables()) {
            content.findDataAdapter(table.dataAdapterId()).ifPresent(adapter -> {
                // The remapping routes bundle CSV adapters to the Illuminate CSV adapter, which
                // reads its path from the active bundle's content.
                final LookupDataAdapterConfiguration config = isCsvAdapter(adapter)
                        ? remapCSVAdapterConfig((CSVFileDataAdapter.Config) adapter.config()) : adapter.config();
                final LookupDataAdapter.Factory2 factory = adapterFactories.get(config.type());
                // Tables whose adapter is not in the content, or whose type has no registered
                // factory, are left out without error. Tables sharing a name keep the adapter of
                // the later one.
                if (factory != null) {
                    adaptersByTable.put(table.name(), factory.create(adapter.id(), adapter.name(), config));
                }
            });
        }
        return new LookupTableService(adaptersByTable);
    }

    public static boolean isCsvAdapter(DataAdapterDto adapter) {
        return adapter.config() instanceof CSVFileDataAdapter.Config;
    }

    /**
     * Used by the override service to pick the adapters that accept overrides.
     */
    public static boolean isIlluminateCsvAdapter(DataAdapterDto adapter) {
        return adapter.config() instanceof IlluminateCSVFileDataAdapter.Config;
    }

    /** A bundle CSV adapter reads its file from the bundle: the same settings as an Illuminate CSV adapter. */
    public static LookupDataAdapterConfiguration remapCSVAdapterConfig(CSVFileDataAdapter.Config config) {
        return IlluminateCSVFileDataAdapter.Config.builder()
                .path(config.path())
                .separator(config.separator())
                .quotechar(config.quotechar())
                .keyColumn(config.keyColumn())
                .valueColumn(config.valueColumn())
                .caseInsensitiveLookup(config.isCaseInsensitiveLookup())
                .build();
    }
}
