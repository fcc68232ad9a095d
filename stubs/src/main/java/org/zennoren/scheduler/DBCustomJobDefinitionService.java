// Stand-in for the host scheduler's store of built-in job definitions, which have fixed ids.
package org.zennoren.scheduler;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DBCustomJobDefinitionService {
    private final DBJobDefinitionService jobDefinitionService;

    @Inject
    public DBCustomJobDefinitionService(DBJobDefinitionService jobDefinitionService) {
        this.jobDefinitionService = jobDefinitionService;
    }

    /** The stored definition with the given one's id; the given one is stored first if there is none. */
    public synchronized JobDefinitionDto findOrCreate(JobDefinitionDto definition) {
        return jobDefinitionService.get(definition.id()).orElseGet(() -> jobDefinitionService.save(definition));
    }
}
