/*
 * Brings the enabled flag of stored Sigma rules into line with the scheduled event processor jobs.
 * It first gathers the event definition ids of all job definitions whose config type is
 * "event-processor-execution-v1". A disabled rule whose definition has such a job is saved as
 * enabled. An enabled rule whose definition has no job gets that definition scheduled. No rule is
 * ever disabled here: an existing job wins over a disabled rule, and an enabled rule wins over a
 * missing job.
 */
package org.zennoren.plugins.securityapp.sigma;

import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.zennoren.events.processor.EventDefinitionHandler;
import org.zennoren.events.processor.EventProcessorExecutionJob;
import org.zennoren.plugins.securityapp.sigma.model.DBSigmaRuleService;
import org.zennoren.scheduler.DBJobDefinitionService;
import org.zennoren.scheduler.JobDefinitionDto;
import org.mongojack.DBQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SigmaRuleStatusSyncService {

    public final static Logger LOG = LoggerFactory.getLogger(SigmaRuleStatusSyncService.class);

    private final DBSigmaRuleService dbSigmaRuleService;
    private final DBJobDefinitionService dbJobDefinitionService;
    private final EventDefinitionHandler eventDefinitionHandler;

    @Inject
    public SigmaRuleStatusSyncService(DBSigmaRuleService dbSigmaRuleService,
                                      DBJobDefinitionService dbJobDefinitionService,
                                      EventDefinitionHandler eventDefinitionHandler) {
        this.dbSigmaRuleService = dbSigmaRuleService;
        this.dbJobDefinitionService = dbJobDefinitionService;
        this.eventDefinitionHandler = eventDefinitionHandler;
    }

    /**
     * The id set is built once before both passes, so jobs scheduled in the second pass do not
     * feed back into the first.
     */
    public void syncSigmaRuleEventStatus() {
        // Collect ids of event definitions that have an event processor job
        final Set<String> enabledEventDefinitionIds = dbJobDefinitionService.streamAll()
                .map(JobDefinitionDto::config)
                .filter(config -> config.type().equals("event-processor-execution-v1"))
                .map(config -> ((EventProcessorExecutionJob.Config) config).eventDefinitionId())
                .collect(Collectors.toSet());

        // Find any disabled rules with enabled event definition
        dbSigmaRuleService.stream(DBQuery.is("enabled", false))
                .filter(rule -> enabledEventDefinitionIds.contains(rule.eventDefinitionId()))
                .map(rule -> rule.toBuilder().enabled(true).build())
                .forEach(rule -> {
                    LOG.info("Enabling out of sync Sigma rule [{}]", rule.title());
                    dbSigmaRuleService.save(rule);
                });

        // Find any enabled rules with disabled event definition
        dbSigmaRuleService.stream(DBQuery.is("enabled", true))
                .filter(rule -> !enabledEventDefinitionIds.contains(rule.eventDefinitionId()))
                .forEach(rule -> {
                    LOG.info("Scheduling event processor job for out of sync Sigma rule [{}]", rule.title());
                    // Only the job is created here; the rule is not saved again because it is
                    // already enabled.
                    eventDefinitionHandler.schedule(rule.eventDefinitionId());
                });

    }
}
