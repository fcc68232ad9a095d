// Stand-in for the host server's index template provider (one per index template type): only the members this project calls.
package org.graylog2.indexer;

import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.storage.SearchVersion;

import java.util.Map;

public interface IndexTemplateProvider {
    /** The index template body for the index set's indices. */
    Map<String, Object> create(SearchVersion searchVersion, IndexSetConfig indexSetConfig);
}
