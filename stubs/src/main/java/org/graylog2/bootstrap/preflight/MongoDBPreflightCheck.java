// Stand-in for the host server's start-up check that MongoDB answers at the configured URI.
package org.graylog2.bootstrap.preflight;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.configuration.MongoDbConfiguration;

public class MongoDBPreflightCheck implements PreflightCheck {
    private final MongoDbConfiguration configuration;

    @Inject
    public MongoDBPreflightCheck(MongoDbConfiguration configuration) {
        this.configuration = configuration;
    }

    /** An empty URI means the start runs its own in-memory MongoDB, so there is nothing to reach yet. */
    @Override
    public void runCheck() throws PreflightCheckException {
        if (configuration.getUri().isBlank()) {
            return;
        }
        try (MongoClient client = MongoClients.create(configuration.getUri())) {
            client.getDatabase("admin").runCommand(new Document("ping", 1));
        } catch (Exception e) {
            throw new PreflightCheckException("MongoDB is not available at the configured URI: " + e.getMessage(), e);
        }
    }
}
