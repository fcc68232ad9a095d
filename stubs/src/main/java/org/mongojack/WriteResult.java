// Stand-in for mongojack 2.x's WriteResult (absent from mongojack 4.x): only the members this project calls.
package org.mongojack;

import com.mongodb.DBObject;

import java.util.List;

/**
 * The driver's result of a write, with the documents that were written (for inserts, saves and replacements).
 */
public class WriteResult<T, K> {
    private final JacksonDBCollection<T, K> collection;
    private final com.mongodb.WriteResult writeResult;
    private final List<DBObject> dbObjects;

    WriteResult(JacksonDBCollection<T, K> collection, com.mongodb.WriteResult writeResult, List<DBObject> dbObjects) {
        this.collection = collection;
        this.writeResult = writeResult;
        this.dbObjects = dbObjects;
    }

    /** The (first) written object, with the id the driver assigned; null if the write carried no object. */
    public T getSavedObject() {
        return dbObjects.isEmpty() ? null : collection.fromDbObject(dbObjects.get(0));
    }

    /** The id of the (first) written object, or of the upserted document. */
    public K getSavedId() {
        if (!dbObjects.isEmpty() && dbObjects.get(0).get("_id") != null) {
            return collection.toKey(dbObjects.get(0).get("_id"));
        }
        return collection.toKey(writeResult.getUpsertedId());
    }

    /** The number of documents matched (updates) or removed. */
    public int getN() {
        return writeResult.getN();
    }

    public boolean isUpdateOfExisting() {
        return writeResult.isUpdateOfExisting();
    }

    public com.mongodb.WriteResult getWriteResult() {
        return writeResult;
    }
}
