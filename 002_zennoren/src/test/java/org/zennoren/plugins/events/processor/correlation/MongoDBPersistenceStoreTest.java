/*
 * Saves revisions for two apps in MongoDBPersistenceStore and checks that the last revision per
 * app is reported and its bytes load back intact. Clearing one app's revisions leaves the other's
 * in place.
 */
package org.zennoren.plugins.events.processor.correlation;

import java.util.Map;

import org.graylog2.database.MongoConnection;
import org.junit.jupiter.api.Test;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class MongoDBPersistenceStoreTest {
    @Test
    void keepsOnlyTheLastRevisionPerApp() throws Exception {
        // A host with no plugin modules, started only for its MongoDB connection.
        final MongoDBPersistenceStore store = new MongoDBPersistenceStore(TestHost.start(Map.of()).get(MongoConnection.class));
        // A 10,000-byte payload; the byte cast wraps i every 256 values, so the content is
        // non-trivial to compare.
        final byte[] snapshot = new byte[10_000];
        for (int i = 0; i < snapshot.length; i++) {
            snapshot[i] = (byte) i;
        }

        store.save("app-1", "rev-1", new byte[]{1});
        store.save("app-1", "rev-2", snapshot);
        store.save("app-2", "rev-3", new byte[]{3});

        assertEquals("rev-2", store.getLastRevision("app-1"));
        assertArrayEquals(snapshot, store.load("app-1", "rev-2"));

        // Clearing app-1 makes its last revision null but must not touch app-2.
        store.clearAllRevisions("app-1");
        assertNull(store.getLastRevision("app-1"));
        assertEquals("rev-3", store.getLastRevision("app-2"));
    }
}
