// Stand-in for the host server's system job manager: runs each submitted job on its own thread,
// at most maxConcurrency() jobs of one class at a time.
package org.graylog2.system.jobs;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class SystemJobManager {
    private static final Logger LOG = LoggerFactory.getLogger(SystemJobManager.class);
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, SystemJob> running = new ConcurrentHashMap<>();
    private final Map<String, Future<?>> futures = new ConcurrentHashMap<>();

    public synchronized String submit(SystemJob job) throws SystemJobConcurrencyException {
        final long sameKind = running.values().stream().filter(j -> j.getClass().equals(job.getClass())).count();
        if (sameKind >= job.maxConcurrency()) {
            throw new SystemJobConcurrencyException("Maximum concurrency of job <" + job.getClassName() + "> reached");
        }
        final String id = UUID.randomUUID().toString();
        running.put(id, job);
        futures.put(id, executor.submit(() -> {
            try {
                job.execute();
            } catch (Exception e) {
                LOG.error("System job <{}> failed", job.getClassName(), e);
            } finally {
                running.remove(id);
            }
        }));
        return id;
    }

    /** The future of a submitted job, to wait for its end. */
    public Future<?> future(String jobId) {
        return futures.get(jobId);
    }
}
