/*
 * Wires the watchlist feature into the server. It registers the REST resource and its audit event
 * types, exposes three pipeline functions under the names watchlist_add, watchlist_remove and
 * watchlist_contains, and registers one migration class.
 */
package org.zennoren.plugins.watchlist;

import org.zennoren.plugins.migrations.V20210921135400_CreateWatchlistLookupTables;
import org.zennoren.plugins.pipelineprocessor.functions.ProcessorFunctionsModule;
import org.zennoren.plugins.pipelineprocessor.functions.watchlist.WatchlistAdd;
import org.zennoren.plugins.pipelineprocessor.functions.watchlist.WatchlistContains;
import org.zennoren.plugins.pipelineprocessor.functions.watchlist.WatchlistRemove;

public class EnterpriseWatchlistModule extends ProcessorFunctionsModule {

    @Override
    protected void configure() {
        addRestResource(WatchlistResource.class);
        addAuditEventTypes(WatchlistAuditEventTypes.class);

        // These strings are the names by which pipeline rules call the functions, so renaming one
        // breaks existing rules that use it.
        addMessageProcessorFunction("watchlist_add", WatchlistAdd.class);
        addMessageProcessorFunction("watchlist_remove", WatchlistRemove.class);
        addMessageProcessorFunction("watchlist_contains", WatchlistContains.class);

        addMigration(V20210921135400_CreateWatchlistLookupTables.class);
    }

}
