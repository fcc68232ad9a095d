// Stand-in for the host server's search cluster version: only the members this project calls.
package org.graylog2.storage;

import com.github.zafarkhaja.semver.Version;

public record SearchVersion(Distribution distribution, Version version) {
    public enum Distribution { ELASTICSEARCH, OPENSEARCH }

    public static SearchVersion elasticsearch(String version) {
        return new SearchVersion(Distribution.ELASTICSEARCH, Version.valueOf(version));
    }

    public static SearchVersion opensearch(String version) {
        return new SearchVersion(Distribution.OPENSEARCH, Version.valueOf(version));
    }

    public boolean isElasticsearch() {
        return distribution == Distribution.ELASTICSEARCH;
    }

    public boolean isOpenSearch() {
        return distribution == Distribution.OPENSEARCH;
    }
}
