// Stand-in for the host server's upsert retry helper: only the members this project calls.
package org.graylog2.database;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoException;

import java.util.function.Supplier;

/**
 * Runs an upsert again when it lost a race on a unique index (duplicate key): two concurrent upserts of the
 * same new key both try to insert, the second then finds the first's document.
 */
public class MongoDBUpsertRetryer {
    private static final int MAX_ATTEMPTS = 5;

    public static <T> T run(Supplier<T> upsert) {
        for (int attempt = 1; ; attempt++) {
            try {
                return upsert.get();
            } catch (MongoException e) {
                if (attempt >= MAX_ATTEMPTS || ErrorCategory.fromErrorCode(e.getCode()) != ErrorCategory.DUPLICATE_KEY) {
                    throw e;
                }
            }
        }
    }
}
