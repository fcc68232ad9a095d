// Stand-in for the host pipeline processor's pipeline store: only the members this project calls.
package org.zennoren.plugins.pipelineprocessor.db;

import org.graylog2.database.NotFoundException;
import org.mongojack.DBQuery;

import java.util.Collection;

public interface PipelineService {
    PipelineDao save(PipelineDao pipeline);

    PipelineDao load(String id) throws NotFoundException;

    PipelineDao loadByName(String name) throws NotFoundException;

    Collection<PipelineDao> loadAll();

    void delete(String id);

    long count(DBQuery.Query query);
}
