/*
 * Gives every call its own new ArchiveLockService on the shared MongoDB connection, so each job
 * run keeps separate lock state and refresher.
 */
package org.zennoren.plugins.archive.job;

import javax.inject.Inject;

import org.graylog2.database.MongoConnection;

/**
 * Creates one lock holder per job run.
 */
public class ArchiveLockServiceFactory {
    private final MongoConnection mongoConnection;

    @Inject
    public ArchiveLockServiceFactory(MongoConnection mongoConnection) {
        this.mongoConnection = mongoConnection;
    }

    public ArchiveLockService create() {
        return new ArchiveLockService(mongoConnection);
    }
}
