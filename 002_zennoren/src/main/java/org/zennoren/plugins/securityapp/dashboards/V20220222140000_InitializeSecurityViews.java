package org.zennoren.plugins.securityapp.dashboards;

import java.time.ZonedDateTime;

import javax.inject.Inject;

import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.Migration;

/**
 * Prepares the store of the Security application's views (the collection SecurityViewResolver
 * reads). The definitions of the initial views themselves are not part of this code base.
 */
public class V20220222140000_InitializeSecurityViews extends Migration {
    private final MongoConnection mongoConnection;

    @Inject
    public V20220222140000_InitializeSecurityViews(MongoConnection mongoConnection) {
        this.mongoConnection = mongoConnection;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2022-02-22T14:00:00Z");
    }

    @Override
    public void upgrade() {
        final var database = mongoConnection.getMongoDatabase();
        for (String name : database.listCollectionNames()) {
            if (name.equals(SecurityViewResolver.COLLECTION_NAME)) {
                return;
            }
        }
        database.createCollection(SecurityViewResolver.COLLECTION_NAME);
    }
}
