// Stand-in for the host pipeline processor's paginated rule listing over MongoDB (collection "pipeline_processor_rules").
package org.zennoren.plugins.pipelineprocessor.db.mongodb;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQuery;
import org.zennoren.plugins.pipelineprocessor.db.RuleDao;
import org.zennoren.plugins.pipelineprocessor.db.PaginatedRuleService;

import javax.inject.Inject;

public class PaginatedMongoDbRuleService extends PaginatedDbService<RuleDao> implements PaginatedRuleService {
    @Inject
    public PaginatedMongoDbRuleService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, RuleDao.class, "pipeline_processor_rules");
    }

    @Override
    public PaginatedList<RuleDao> findPaginated(SearchQuery searchQuery, int page, int perPage, String sortField, String order) {
        return findPaginatedWithQueryAndSort(searchQuery.toDBQuery(), getSortBuilder(order, sortField), page, perPage);
    }
}
