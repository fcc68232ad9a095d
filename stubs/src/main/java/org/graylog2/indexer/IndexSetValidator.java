// Stand-in for the host server's index set config check: prefix format and uniqueness.
package org.graylog2.indexer;

import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indexset.IndexSetService;
import org.mongojack.DBQuery;

import javax.inject.Inject;
import java.util.Optional;

public class IndexSetValidator {
    private final IndexSetService indexSetService;

    @Inject
    public IndexSetValidator(IndexSetService indexSetService) {
        this.indexSetService = indexSetService;
    }

    public Optional<Violation> validate(IndexSetConfig config) {
        if (!config.indexPrefix().matches("^[a-z0-9][a-z0-9_+-]*$")) {
            return Optional.of(new Violation("Index prefix must start with a letter or number, and can only contain lowercase letters, numbers, '_', '-' and '+'"));
        }
        // Here only an equal prefix counts as a conflict; the host's validator also rejects a
        // prefix that starts with another set's prefix or is the start of one.
        return indexSetService.findOne(DBQuery.is("index_prefix", config.indexPrefix()))
                .filter(existing -> !existing.id().equals(config.id()))
                .map(existing -> new Violation("Index prefix \"" + config.indexPrefix() + "\" would conflict with existing index set prefix \"" + existing.indexPrefix() + "\""));
    }

    public record Violation(String message) {
    }
}
