/*
 * Answers pipeline page requests from the development directory's in-memory pipelines instead of
 * the database. Filtering, sorting and paging are left to DevelopmentConfigDirectoryManager.
 */
package org.zennoren.plugins.illuminate.development;

import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQuery;
import org.zennoren.plugins.pipelineprocessor.db.PaginatedPipelineService;
import org.zennoren.plugins.pipelineprocessor.db.PipelineDao;

import javax.inject.Inject;
import java.util.ArrayList;

/** Pages through the pipelines of the development configuration directory. */
public class PaginatedOnDiskPipelineService implements PaginatedPipelineService {
    private final DevelopmentConfigDirectoryManager devConfigManager;

    @Inject
    public PaginatedOnDiskPipelineService(DevelopmentConfigDirectoryManager devConfigManager) {
        this.devConfigManager = devConfigManager;
    }

    @Override
    public PaginatedList<PipelineDao> findPaginated(SearchQuery searchQuery, int page, int perPage, String sortField, String order) {
        // The page reflects the pipelines at the moment getPipelines() takes its snapshot; later
        // saves do not change it.
        return devConfigManager.findPaginatedWithQueryAndSort(new ArrayList<>(devConfigManager.getPipelines()),
                PipelineDao.class, searchQuery, sortField, order, page, perPage);
    }
}
