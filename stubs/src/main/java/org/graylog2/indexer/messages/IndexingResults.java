// Stand-in for the host server's bulk indexing outcome: only the members this project calls.
package org.graylog2.indexer.messages;

import java.util.List;

public record IndexingResults(List<String> successes, List<String> errors) {
}
