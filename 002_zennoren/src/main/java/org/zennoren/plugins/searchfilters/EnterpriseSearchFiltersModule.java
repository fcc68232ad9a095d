/*
 * A Guice plugin module that wires the search-filter feature into the host. It registers two REST
 * resources and the audit event types, binds the usage retriever interface to its implementation,
 * and adds one pre-delete hook to a set binding. Other modules can contribute more hooks to that
 * same set. The OptionalBinder's setBinding makes ReferencedSearchFiltersReFetcher the re-fetcher
 * and takes precedence over any default set elsewhere.
 */
package org.zennoren.plugins.searchfilters;

import com.google.inject.multibindings.Multibinder;
import com.google.inject.multibindings.OptionalBinder;

import org.graylog2.plugin.PluginModule;
import org.zennoren.plugins.searchfilters.audit.SearchFiltersAuditEventTypes;
import org.zennoren.plugins.searchfilters.db.PreDeleteFilterHook;
import org.zennoren.plugins.searchfilters.db.ReferencedSearchFiltersReFetcher;
import org.zennoren.plugins.searchfilters.db.SearchFiltersUsageRetriever;
import org.zennoren.plugins.searchfilters.db.SearchFiltersUsageRetrieverImpl;
import org.zennoren.plugins.searchfilters.db.hooks.PreDeleteFilterHookImpl;
import org.zennoren.plugins.searchfilters.rest.SearchFiltersResource;
import org.zennoren.plugins.searchfilters.rest.SearchFiltersUsageResource;
import org.zennoren.plugins.views.search.searchfilters.db.SearchFiltersReFetcher;

/**
 * Registers the search-filter endpoints, the usage endpoints and audit types, the re-fetcher that keeps referenced
 * filters in loaded searches current, and the hook that rewrites views using a deleted filter.
 */
public class EnterpriseSearchFiltersModule extends PluginModule {
    @Override
    protected void configure() {
        addRestResource(SearchFiltersResource.class);
        addRestResource(SearchFiltersUsageResource.class);
        addAuditEventTypes(SearchFiltersAuditEventTypes.class);
        bind(SearchFiltersUsageRetriever.class).to(SearchFiltersUsageRetrieverImpl.class);
        // Whoever injects Set<PreDeleteFilterHook> receives this hook together with any hooks
        // other modules add.
        Multibinder.newSetBinder(binder(), PreDeleteFilterHook.class).addBinding().to(PreDeleteFilterHookImpl.class);
        // Injecting Optional<SearchFiltersReFetcher> now yields this implementation instead of an
        // empty Optional.
        OptionalBinder.newOptionalBinder(binder(), SearchFiltersReFetcher.class).setBinding().to(ReferencedSearchFiltersReFetcher.class);
    }
}
