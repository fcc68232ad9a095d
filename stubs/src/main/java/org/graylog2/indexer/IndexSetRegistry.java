// Stand-in for the host server's index set registry: the index sets stored in "index_sets".
package org.graylog2.indexer;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.indexer.indexset.IndexSetService;
import org.graylog2.indexer.indices.Indices;

@Singleton
public class IndexSetRegistry {
    private final IndexSetService indexSetService;
    private final Indices indices;

    @Inject
    public IndexSetRegistry(IndexSetService indexSetService, Indices indices) {
        this.indexSetService = indexSetService;
        this.indices = indices;
    }

    public Set<IndexSet> getAll() {
        return indexSetService.findAll().stream().map(c -> new MongoIndexSet(c, indices)).collect(Collectors.toSet());
    }

    public Optional<IndexSet> get(String indexSetId) {
        return indexSetService.get(indexSetId).map(c -> new MongoIndexSet(c, indices));
    }

    public Optional<IndexSet> getForIndex(String index) {
        return getAll().stream().filter(set -> java.util.Arrays.asList(set.getManagedIndices()).contains(index)).findFirst();
    }

    public boolean isManagedIndex(String index) {
        return getForIndex(index).isPresent();
    }

    public boolean isCurrentWriteIndex(String index) {
        return getForIndex(index).map(set -> {
            final String[] managed = set.getManagedIndices();
            return managed[managed.length - 1].equals(index);
        }).orElse(false);
    }
}
