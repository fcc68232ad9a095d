/*
 * Serves pipelines from the development config directory instead of a database, delegating storage
 * to DevelopmentConfigDirectoryManager. Save and delete pass straight through. Every lookup reads
 * the whole collection from getPipelines() and filters it in memory, so each call is a full scan.
 * If ids or titles repeat, the first match in that collection's iteration order wins.
 */
package org.zennoren.plugins.illuminate.development;

import java.util.Collection;
import java.util.Objects;

import javax.inject.Inject;

import org.zennoren.plugins.pipelineprocessor.db.PipelineDao;
import org.zennoren.plugins.pipelineprocessor.db.PipelineService;
import org.graylog2.database.NotFoundException;
import org.mongojack.DBQuery;

public class OnDiskPipelineService implements PipelineService {
    private final DevelopmentConfigDirectoryManager devConfigManager;

    @Inject
    public OnDiskPipelineService(DevelopmentConfigDirectoryManager devConfigManager) {
        this.devConfigManager = devConfigManager;
    }

    @Override
    public PipelineDao save(PipelineDao pipeline) {
        return devConfigManager.savePipeline(pipeline);
    }

    @Override
    public PipelineDao load(String id) throws NotFoundException {
        // Objects.equals lets a null id match a pipeline whose id is null instead of throwing.
        return loadAll().stream()
                .filter(p -> Objects.equals(p.id(), id))
                .findFirst()
                .orElseThrow(() -> new NotFoundException("Pipeline with ID <" + id + "> does not exist."));
    }

    @Override
    public PipelineDao loadByName(String name) throws NotFoundException {
        // Titles are matched exactly and case-sensitively.
        return loadAll().stream()
                .filter(p -> Objects.equals(p.title(), name))
                .findFirst()
                .orElseThrow(() -> new NotFoundException("Pipeline with Name <" + name + "> does not exist."));
    }

    @Override
    public Collection<PipelineDao> loadAll() {
        return devConfigManager.getPipelines();
    }

    @Override
    public void delete(String id) {
        devConfigManager.deletePipeline(id);
    }

    /**
     * The query argument is ignored, so any filter returns the total pipeline count.
     */
    @Override
    public long count(DBQuery.Query query) {
        return loadAll().size();
    }
}
