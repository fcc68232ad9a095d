// Stand-in for the host server's factory of new index set configs with the default settings.
package org.graylog2.indexer.indexset;

public class IndexSetConfigFactory {
    public IndexSetConfig.Builder createDefault() {
        return IndexSetConfig.builder().isRegular(true);
    }
}
