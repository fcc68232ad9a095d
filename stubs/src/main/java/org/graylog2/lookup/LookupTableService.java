// Stand-in for the host server's lookup table service: runs the data adapters of a set of lookup
// tables and answers lookups by table name.
package org.graylog2.lookup;

import com.google.common.util.concurrent.AbstractIdleService;
import org.graylog2.plugin.lookup.LookupDataAdapter;
import org.graylog2.plugin.lookup.LookupResult;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LookupTableService extends AbstractIdleService {
    private final Map<String, LookupDataAdapter> adaptersByTableName;

    public LookupTableService(Map<String, LookupDataAdapter> adaptersByTableName) {
        this.adaptersByTableName = Map.copyOf(adaptersByTableName);
    }

    public boolean hasTable(String tableName) {
        return adaptersByTableName.containsKey(tableName);
    }

    public LookupResult lookup(String tableName, Object key) {
        final LookupDataAdapter adapter = adaptersByTableName.get(tableName);
        // In this stub a lookup goes straight to the table's data adapter, with no cache and no
        // table default values in between, unlike the server's lookup tables, which add both.
        return adapter == null ? LookupResult.empty() : adapter.get(key);
    }

    @Override
    protected void startUp() throws Exception {
        for (LookupDataAdapter adapter : adaptersByTableName.values()) {
            adapter.startAsync().awaitRunning(30, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void shutDown() throws Exception {
        for (LookupDataAdapter adapter : adaptersByTableName.values()) {
            adapter.stopAsync().awaitTerminated(30, TimeUnit.SECONDS);
        }
    }

    public Builder newBuilder() {
        return new Builder();
    }

    public class Builder {
        private String lookupTable;

        public Builder lookupTable(String name) {
            this.lookupTable = name;
            return this;
        }

        public Function build() {
            return new Function(lookupTable);
        }
    }

    /** Lookups in one table by name. */
    public class Function {
        private final String tableName;

        Function(String tableName) {
            this.tableName = tableName;
        }

        public LookupResult lookup(Object key) {
            return LookupTableService.this.lookup(tableName, key);
        }
    }
}
