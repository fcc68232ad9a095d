// Stand-in for the host scheduler's per-job-type REST handler API.
package org.zennoren.scheduler.rest;

import java.util.List;
import java.util.Optional;

import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.security.UserContext;

public interface JobResourceHandler {
    List<JobTriggerDto> listAllJobs(UserContext userContext);

    Optional<JobTriggerDto> getJob(UserContext userContext, String jobId);

    Optional<JobTriggerDto> cancelJob(UserContext userContext, String jobId);

    int acknowledgeJob(UserContext userContext, String jobId);

    JobTriggerDetails getTriggerDetails(JobTriggerDto trigger);
}
