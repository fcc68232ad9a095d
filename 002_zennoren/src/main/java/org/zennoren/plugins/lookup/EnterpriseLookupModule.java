package org.zennoren.plugins.lookup;

import org.graylog2.plugin.PluginModule;
import org.zennoren.plugins.lookup.adapters.MongoDBDataAdapter;
import org.zennoren.plugins.lookup.rest.MongoDBDataAdapterResource;
import org.zennoren.plugins.lookup.service.MongoDBDataAdapterService;

/**
 * Registers the MongoDB data adapter's entry endpoints and configuration type, and creates the entry
 * service at start so that it removes the entries of deleted adapters.
 */
public class EnterpriseLookupModule extends PluginModule {
    @Override
    protected void configure() {
        addRestResource(MongoDBDataAdapterResource.class);
        registerJacksonSubtype(MongoDBDataAdapter.Config.class, MongoDBDataAdapter.NAME);
        addAuditEventTypes(LookupAuditEventTypes.class);
        bind(MongoDBDataAdapterService.class).asEagerSingleton();
    }
}
