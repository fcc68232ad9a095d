/*
 * Stores Siddhi snapshot bytes as GridFS files in the "siddhi_persistence" bucket. Each file is
 * named by its revision and tagged in metadata with the app name. save first deletes every file
 * tagged for the app through clearAllRevisions and then uploads, so each app normally keeps one
 * file; getLastRevision returns that file's name, and load reads the bytes back by that name.
 * Every method opens its bucket through getGridFSBucket, and nothing but the connection is kept
 * between calls.
 */
package org.zennoren.plugins.events.processor.correlation;

import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.gridfs.model.GridFSUploadOptions;
import com.mongodb.client.model.Filters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wso2.siddhi.core.util.persistence.PersistenceStore;

public class MongoDBPersistenceStore implements PersistenceStore {

    private static final Logger LOG = LoggerFactory.getLogger(MongoDBPersistenceStore.class);

    private final MongoConnection mongoConnection;
    private static final String BUCKET_NAME = "siddhi_persistence";
    /**
     * Metadata key that holds the app name; queries match on "metadata.siddhi-app".
     */
    private static final String APP_META_NAME = "siddhi-app";

    public MongoDBPersistenceStore(MongoConnection mongoConnection) {
        this.mongoConnection = mongoConnection;
    }

    /**
     * Builds a new bucket handle on the connection's current database for each call rather than
     * holding one.
     */
    private GridFSBucket getGridFSBucket() {
        return GridFSBuckets.create(mongoConnection.getMongoDatabase(), BUCKET_NAME);
    }

    @Override
    public void save(String siddhiAppName, String revision, byte[] snapshot) {
        // Make sure we delete previous revision's data first
        clearAllRevisions(siddhiAppName);

        GridFSBucket gridFSBucket = getGridFSBucket();
        // The snapshot is split into 1024-byte chunks, and the app tag written here is what
        // getLastRevision and clearAllRevisions filter on.
        GridFSUploadOptions options = new GridFSUploadOptions()
            .chunkSizeBytes(1024)
            .metadata(new Document(APP_META_NAME, siddhiAppName));
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(snapshot);
        gridFSBucket.uploadFromStream(revision, byteArrayInputStream, options);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Periodic persistence of {} persisted successfully.", siddhiAppName);
        }
    }

    @Override
    public void setProperties(Map map) {

    }

    @Override
    public byte[] load(String siddhiAppName, String revision) {
        GridFSBucket gridFSBucket = getGridFSBucket();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // The file is found by its revision name alone; the app name plays no part in this lookup.
        gridFSBucket.downloadToStream(revision, outputStream);

        return outputStream.toByteArray();
    }

    @Override
    public String getLastRevision(String siddhiAppName) {
        GridFSBucket gridFSBucket = getGridFSBucket();
        // No sort is given, so this takes whichever match comes first; because save clears older
        // files, that is normally the only one. Returns null when the app has no file.
        GridFSFile first = gridFSBucket.find(Filters.eq("metadata." + APP_META_NAME, siddhiAppName)).first();

        return first != null ? first.getFilename() : null;
    }

    @Override
    public void clearAllRevisions(String siddhiAppName) {
        GridFSBucket gridFSBucket = getGridFSBucket();
        // A holder for a flag set inside the lambda, where a plain local could not be reassigned;
        // it only decides whether the "nothing found" line is logged.
        AtomicBoolean deleted = new AtomicBoolean(false);

        gridFSBucket.find(Filters.eq("metadata." + APP_META_NAME, siddhiAppName))
            .forEach(gridFSFile -> {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Deleting old Siddhi revision: {}", gridFSFile.getFilename());
                }

                gridFSBucket.delete(gridFSFile.getObjectId());

                deleted.set(true);
            });

        if (!deleted.get()) {
            LOG.debug("No revisions were found to delete for the Siddhi App {}", siddhiAppName);
        }
    }
}
