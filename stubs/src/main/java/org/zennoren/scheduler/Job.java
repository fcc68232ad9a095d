// Stand-in for the host scheduler's job API.
package org.zennoren.scheduler;

public interface Job {
    JobTriggerUpdate execute(JobExecutionContext ctx) throws JobExecutionException;

    interface Factory<TYPE extends Job> {
        TYPE create(JobDefinitionDto jobDefinition);
    }
}
