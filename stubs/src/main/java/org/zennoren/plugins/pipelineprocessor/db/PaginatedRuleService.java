// Stand-in for the host pipeline processor's paginated rule listing: only the members this project calls.
package org.zennoren.plugins.pipelineprocessor.db;

import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQuery;

public interface PaginatedRuleService {
    PaginatedList<RuleDao> findPaginated(SearchQuery searchQuery, int page, int perPage, String sortField, String order);
}
