// Stand-in for the host server's lookup data adapter base: a service that answers key lookups.
package org.graylog2.plugin.lookup;

import com.google.common.util.concurrent.AbstractIdleService;

public abstract class LookupDataAdapter extends AbstractIdleService {
    private final String id;
    private final String name;
    private final LookupDataAdapterConfiguration config;

    protected LookupDataAdapter(String id, String name, LookupDataAdapterConfiguration config) {
        this.id = id;
        this.name = name;
        this.config = config;
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public LookupDataAdapterConfiguration getConfig() {
        return config;
    }

    protected abstract void doStart() throws Exception;

    protected abstract void doStop() throws Exception;

    protected abstract LookupResult doGet(Object key);

    public LookupResult get(Object key) {
        return isRunning() ? doGet(key) : LookupResult.empty();
    }

    @Override
    protected void startUp() throws Exception {
        doStart();
    }

    @Override
    protected void shutDown() throws Exception {
        doStop();
    }

    /** Creates adapters of one type (assisted injection: id, name, configuration). */
    public interface Factory2 {
        LookupDataAdapter create(@com.google.inject.assistedinject.Assisted("id") String id,
                                 @com.google.inject.assistedinject.Assisted("name") String name,
                                 LookupDataAdapterConfiguration configuration);
    }
}
