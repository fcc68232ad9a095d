// Stand-in for mongojack 2.x's DBCursor (absent from mongojack 4.x): only the members this project calls.
package org.mongojack;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.mongodb.DBObject;

/**
 * A legacy driver cursor whose documents are read as objects of type T. It is its own iterator: it can be
 * iterated once.
 */
public class DBCursor<T> implements Iterator<T>, Iterable<T>, Closeable {
    private final JacksonDBCollection<T, ?> collection;
    private final com.mongodb.DBCursor cursor;

    DBCursor(JacksonDBCollection<T, ?> collection, com.mongodb.DBCursor cursor) {
        this.collection = collection;
        this.cursor = cursor;
    }

    public DBCursor<T> sort(DBObject orderBy) {
        cursor.sort(orderBy);
        return this;
    }

    public DBCursor<T> skip(int n) {
        cursor.skip(n);
        return this;
    }

    /** 0 means no limit. */
    public DBCursor<T> limit(int n) {
        cursor.limit(n);
        return this;
    }

    /** The number of documents matching the query, regardless of skip and limit. */
    public int count() {
        return cursor.count();
    }

    /** Reads the remaining documents. */
    public List<T> toArray() {
        final List<T> result = new ArrayList<>();
        forEachRemaining(result::add);
        return result;
    }

    @Override
    public boolean hasNext() {
        return cursor.hasNext();
    }

    @Override
    public T next() {
        return collection.fromDbObject(cursor.next());
    }

    @Override
    public Iterator<T> iterator() {
        return this;
    }

    @Override
    public void close() {
        cursor.close();
    }
}
