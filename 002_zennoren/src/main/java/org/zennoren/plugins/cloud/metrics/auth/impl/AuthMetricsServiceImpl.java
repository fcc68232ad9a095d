/*
 * Counts users in the MongoDB "users" collection with one aggregation that groups documents by
 * auth_service_type; users without that field are reported under "local".
 */
package org.zennoren.plugins.cloud.metrics.auth.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Accumulators;
import com.mongodb.client.model.Aggregates;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.zennoren.plugins.cloud.metrics.auth.AuthMetricsService;

public class AuthMetricsServiceImpl implements AuthMetricsService {
    private final MongoCollection<Document> users;

    @Inject
    public AuthMetricsServiceImpl(MongoConnection mongoConnection) {
        this.users = mongoConnection.getMongoDatabase().getCollection("users");
    }

    @Override
    public Map<String, Long> userCountsByAuthServiceType() {
        // A TreeMap gives the keys in sorted order.
        final Map<String, Long> counts = new TreeMap<>();
        // A missing or null auth_service_type groups under a null _id, which becomes "local".
        // merge adds to an existing count, so 3 users with null and 2 stored as "local" give
        // local=5. $sum can yield Integer or Long, hence the Number cast.
        users.aggregate(List.of(Aggregates.group("$auth_service_type", Accumulators.sum("count", 1))))
                .forEach(group -> counts.merge(group.get("_id") == null ? "local" : group.getString("_id"),
                        ((Number) group.get("count")).longValue(), Long::sum));
        return counts;
    }
}
