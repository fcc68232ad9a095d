// Stand-in for the host server's search cluster version lookup: asks the (stand-in) search cluster.
package org.graylog2.storage.providers;

import org.graylog2.indexer.indices.IndicesAdapter;
import org.graylog2.storage.SearchVersion;

import javax.inject.Inject;

public class ElasticsearchVersionProvider {
    private final IndicesAdapter indicesAdapter;

    @Inject
    public ElasticsearchVersionProvider(IndicesAdapter indicesAdapter) {
        this.indicesAdapter = indicesAdapter;
    }

    public SearchVersion get() {
        return indicesAdapter.version();
    }
}
