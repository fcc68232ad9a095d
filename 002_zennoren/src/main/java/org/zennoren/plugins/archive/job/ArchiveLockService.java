package org.zennoren.plugins.archive.job;

import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.Updates;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.graylog2.database.MongoConnection;

/**
 * A cluster-wide lock on a named resource, held in "archive_locks" for one job trigger. While held
 * it is refreshed every 10 seconds; a lock not refreshed for a minute (its node died) may be taken
 * over.
 */
public class ArchiveLockService implements AutoCloseable {
    static final long STALE_AFTER_MILLIS = 60_000L;
    private final MongoCollection<Document> locks;
    private ScheduledExecutorService refresher;
    private String resource;
    private String owner;

    ArchiveLockService(MongoConnection mongoConnection) {
        this.locks = mongoConnection.getMongoDatabase().getCollection("archive_locks");
    }

    public synchronized void acquireAndKeepLock(String resource, String owner) throws AlreadyLockedException {
        final Date staleBefore = new Date(System.currentTimeMillis() - STALE_AFTER_MILLIS);
        try {
            locks.replaceOne(Filters.and(Filters.eq("_id", resource),
                            Filters.or(Filters.eq("owner", owner), Filters.lt("updated_at", staleBefore))),
                    new Document("owner", owner).append("updated_at", new Date()), new ReplaceOptions().upsert(true));
        } catch (MongoWriteException e) {
            // The upsert collides with the lock document of another, live owner.
            throw new AlreadyLockedException("Resource <" + resource + "> is locked by another job");
        }
        this.resource = resource;
        this.owner = owner;
        refresher = Executors.newSingleThreadScheduledExecutor();
        refresher.scheduleAtFixedRate(() -> {
            try {
                locks.updateOne(Filters.and(Filters.eq("_id", resource), Filters.eq("owner", owner)),
                        Updates.set("updated_at", new Date()));
            } catch (RuntimeException e) {
                // A failed refresh is retried on the next run; the schedule must keep going.
            }
        }, 10, 10, TimeUnit.SECONDS);
    }

    public synchronized void releaseLock() {
        stopRefreshing();
        if (resource != null) {
            locks.deleteOne(Filters.and(Filters.eq("_id", resource), Filters.eq("owner", owner)));
            resource = null;
        }
    }

    @Override
    public synchronized void close() {
        stopRefreshing();
    }

    private void stopRefreshing() {
        if (refresher != null) {
            refresher.shutdownNow();
            refresher = null;
        }
    }
}
