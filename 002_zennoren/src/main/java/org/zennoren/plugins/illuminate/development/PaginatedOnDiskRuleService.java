/*
 * Pages and sorts on-disk rules by copying the manager's current rules into a new list. It hands
 * that list, together with RuleDao.class, the search query and the paging arguments, to the
 * manager's generic findPaginatedWithQueryAndSort.
 */
package org.zennoren.plugins.illuminate.development;

import java.util.ArrayList;

import javax.inject.Inject;

import org.zennoren.plugins.pipelineprocessor.db.PaginatedRuleService;
import org.zennoren.plugins.pipelineprocessor.db.RuleDao;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQuery;

public class PaginatedOnDiskRuleService implements PaginatedRuleService {
    private final DevelopmentConfigDirectoryManager devConfigManager;

    @Inject
    public PaginatedOnDiskRuleService(DevelopmentConfigDirectoryManager devConfigManager) {
        this.devConfigManager = devConfigManager;
    }

    @Override
    public PaginatedList<RuleDao> findPaginated(SearchQuery searchQuery,
                                                int page,
                                                int perPage,
                                                String sortField,
                                                String order) {

        // The manager expects page and perPage after sortField and order, which differs from this
        // method's parameter order. Swapping these arguments would still compile but sort or page
        // incorrectly.
        return devConfigManager.findPaginatedWithQueryAndSort(
                new ArrayList<>(devConfigManager.getRules()),
                RuleDao.class,
                searchQuery,
                sortField,
                order,
                page,
                perPage
        );
    }
}
