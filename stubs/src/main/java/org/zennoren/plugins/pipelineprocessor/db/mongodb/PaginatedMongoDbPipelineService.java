// Stand-in for the host pipeline processor's paginated pipeline listing over MongoDB (collection "pipeline_processor_pipelines").
package org.zennoren.plugins.pipelineprocessor.db.mongodb;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQuery;
import org.zennoren.plugins.pipelineprocessor.db.PipelineDao;
import org.zennoren.plugins.pipelineprocessor.db.PaginatedPipelineService;

import javax.inject.Inject;

public class PaginatedMongoDbPipelineService extends PaginatedDbService<PipelineDao> implements PaginatedPipelineService {
    @Inject
    public PaginatedMongoDbPipelineService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, PipelineDao.class, "pipeline_processor_pipelines");
    }

    @Override
    public PaginatedList<PipelineDao> findPaginated(SearchQuery searchQuery, int page, int perPage, String sortField, String order) {
        return findPaginatedWithQueryAndSort(searchQuery.toDBQuery(), getSortBuilder(order, sortField), page, perPage);
    }
}
