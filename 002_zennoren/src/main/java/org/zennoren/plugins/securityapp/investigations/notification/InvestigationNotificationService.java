/*
 * Accepts investigations whose assignment should trigger an email and passes each one to a
 * background worker as a sender task. As a Guava idle service, startUp creates the single worker
 * thread and shutDown drains it, so sendEmail only works between the two calls and throws if it is
 * called before startUp. Each sendEmail call checks the cluster-wide setting and the assignee
 * before it submits a task, so disabled or unassigned investigations never reach the worker.
 */
package org.zennoren.plugins.securityapp.investigations.notification;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.AbstractIdleService;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;
import org.zennoren.plugins.securityapp.investigations.model.Investigation;
import org.zennoren.plugins.securityapp.investigations.model.InvestigationsConfig;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class InvestigationNotificationService extends AbstractIdleService {

	private static final Logger LOG = LoggerFactory.getLogger(InvestigationNotificationService.class);
	
	private final InvestigationsEmailSenderTask.Factory taskFactory;
	/**
	 * Not final because startUp creates it; it stays null until then, and sendEmail checks for
	 * that.
	 */
	private ExecutorService executor;
	private final ClusterConfigService clusterConfigService;

    @Inject
    public InvestigationNotificationService(InvestigationsEmailSenderTask.Factory taskFactory, ClusterConfigService clusterConfigService) {
    	this.taskFactory = taskFactory;
		this.clusterConfigService = clusterConfigService;
    }
    
	@Override
	protected void startUp() throws Exception {
		// With one thread, queued emails go out one at a time in the order they were submitted.
		executor = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder().setNameFormat("investigation-notification-service-%d").build());

        new ThreadPoolExecutor(
                1,
                1,
                0,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                new ThreadFactoryBuilder().setNameFormat("Investigations-Email-Sender").build());
	}

	/**
	 * A missing id fails first with a NullPointerException, then a missing executor, then the
	 * notification setting, then the assignee.
	 */
	public void sendEmail(Investigation investigation) {
		Preconditions.checkNotNull(investigation.id(), "An investigation ID is required.");

		if (executor == null) {
			throw new RuntimeException("The thread executor has not been initialized yet.");
		}

		// Read on every call, so a changed setting applies to the next assignment without a
		// restart; when nothing is stored, the default config is used.
		final InvestigationsConfig investigationsConfig = clusterConfigService.getOrDefault(InvestigationsConfig.class, InvestigationsConfig.getDefault());

		if (!investigationsConfig.enableAssignmentNotifications()) {
			LOG.debug("Investigations email notifications are disabled.");
			return;
		}

		// Null, empty and whitespace-only assignee values all count as unassigned.
		if (StringUtils.isBlank(investigation.assignedTo())) {
			LOG.debug("Investigation [{}/{}] is not assigned to a user or team. A notification will not be sent.", investigation.name(), investigation.id());
			return;
		}

		LOG.debug("Sending assignment email for investigation [{}]...", investigation.name());
		// Returns once the task is queued; the Future is dropped, so the caller learns nothing of
		// how the send went.
		executor.submit(taskFactory.create(investigation));
	}

	@Override
	protected void shutDown() throws Exception {
		// Stops new submissions but lets queued emails finish, waiting up to 60 seconds before
		// interrupting the worker with shutdownNow.
		executor.shutdown();
		try {
            if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
                LOG.warn("Timed-out shutting down Investigations email sender. Trying force with with shutdownNow()...");
				executor.shutdownNow();
			}
		}
		catch (InterruptedException e) {
			LOG.warn("Interrupted during shutdown", e);
		}
	}
	
}
