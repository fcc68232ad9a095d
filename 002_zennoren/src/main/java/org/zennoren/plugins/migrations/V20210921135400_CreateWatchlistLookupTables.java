/*
 * Migration that makes sure the watchlist's data adapter and lookup table exist. It looks up the
 * adapter by name and saves a new one only if it is absent. It then creates the lookup table,
 * pointing at that adapter's id, only if no table of that name exists. A second run finds both and
 * changes nothing.
 */
package org.zennoren.plugins.migrations;

import java.time.ZonedDateTime;

import javax.inject.Inject;

import org.graylog2.lookup.db.DBDataAdapterService;
import org.graylog2.lookup.db.DBLookupTableService;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.graylog2.lookup.dto.LookupTableDto;
import org.graylog2.migrations.Migration;
import org.zennoren.plugins.lookup.adapters.MongoDBDataAdapter;
import org.zennoren.plugins.watchlist.WatchlistService;

/**
 * Creates the watchlist's MongoDB data adapter and its lookup table, each unless one of that name
 * exists.
 */
public class V20210921135400_CreateWatchlistLookupTables extends Migration {
    private final DBDataAdapterService dataAdapterService;
    private final DBLookupTableService lookupTableService;

    @Inject
    public V20210921135400_CreateWatchlistLookupTables(DBDataAdapterService dataAdapterService, DBLookupTableService lookupTableService) {
        this.dataAdapterService = dataAdapterService;
        this.lookupTableService = lookupTableService;
    }

    /**
     * The timestamp this migration reports to the migration framework.
     */
    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2021-09-21T13:54:00Z");
    }

    @Override
    public void upgrade() {
        // orElseGet means save() runs only when no adapter of that name exists. Either way,
        // adapter holds a DTO whose id the table below links to.
        final DataAdapterDto adapter = dataAdapterService.get(WatchlistService.DATA_ADAPTER_NAME).orElseGet(() ->
                dataAdapterService.save(DataAdapterDto.builder()
                        .name(WatchlistService.DATA_ADAPTER_NAME)
                        .title("Watchlist")
                        .description("Values on the watchlist, per type")
                        .config(new MongoDBDataAdapter.Config(false))
                        .build()));
        // An existing table is left as it is, even if it points at a different adapter.
        if (lookupTableService.get(WatchlistService.LOOKUP_TABLE_NAME).isEmpty()) {
            lookupTableService.save(LookupTableDto.builder()
                    .name(WatchlistService.LOOKUP_TABLE_NAME)
                    .title("Watchlist")
                    .description("Values on the watchlist, per type")
                    .dataAdapterId(adapter.id())
                    .build());
        }
    }
}
