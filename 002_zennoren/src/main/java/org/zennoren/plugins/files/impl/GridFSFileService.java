/*
 * Keeps files in a GridFS bucket of the server's MongoDB database. save uploads a stream and
 * returns the file's ObjectId as hex, and every other method turns that hex back into an ObjectId
 * to reach the file. Metadata changes do not go through the bucket: they update the file's
 * document in the bucket's files collection directly.
 */
package org.zennoren.plugins.files.impl;

import com.mongodb.MongoException;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSUploadOptions;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.graylog2.database.MongoConnection;
import org.zennoren.plugins.files.FileOperationException;
import org.zennoren.plugins.files.FileService;

import javax.inject.Inject;
import javax.inject.Singleton;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

/** Files in MongoDB GridFS (bucket {@code files}); the content type and metadata go to the file's metadata. */
@Singleton
public class GridFSFileService implements FileService {
    private static final String BUCKET = "files";
    private final GridFSBucket bucket;
    private final MongoConnection mongoConnection;

    @Inject
    public GridFSFileService(MongoConnection mongoConnection) {
        this.mongoConnection = mongoConnection;
        this.bucket = GridFSBuckets.create(mongoConnection.getMongoDatabase(), BUCKET);
    }

    @Override
    public String save(InputStream data, String fileName, String contentType, Map<String, Object> metadata) {
        // content_type is appended after the caller's entries, so a caller key of that name is
        // overwritten by the contentType argument.
        final Document fileMetadata = new Document(metadata).append("content_type", contentType);
        return bucket.uploadFromStream(fileName, data, new GridFSUploadOptions().metadata(fileMetadata)).toHexString();
    }

    @Override
    public void setAdditionalMetadata(String fileId, Map<String, Object> metadata) {
        // Each entry becomes a $set on the dotted path metadata.<key>, so other metadata keys stay
        // as they are. For example, {"owner": "a"} changes only metadata.owner.
        final Bson[] updates = metadata.entrySet().stream()
                .map(e -> Updates.set("metadata." + e.getKey(), e.getValue())).toArray(Bson[]::new);
        mongoConnection.getMongoDatabase().getCollection(BUCKET + ".files")
                .updateOne(Filters.eq("_id", new ObjectId(fileId)), Updates.combine(updates));
    }

    /** Writes the stored file's bytes to the stream. */
    public void loadFileStream(String fileId, java.io.OutputStream out) {
        bucket.downloadToStream(new ObjectId(fileId), out);
    }

    @Override
    public byte[] read(String fileId) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Buffers the whole file in memory before returning it.
        bucket.downloadToStream(new ObjectId(fileId), out);
        return out.toByteArray();
    }

    @Override
    public void delete(String fileId) throws FileOperationException {
        try {
            // MongoException covers driver failures, such as no file with that id, and
            // IllegalArgumentException comes from a malformed id. Both are rethrown as
            // FileOperationException.
            bucket.delete(new ObjectId(fileId));
        } catch (MongoException | IllegalArgumentException e) {
            throw new FileOperationException("Could not delete file " + fileId, e);
        }
    }
}
