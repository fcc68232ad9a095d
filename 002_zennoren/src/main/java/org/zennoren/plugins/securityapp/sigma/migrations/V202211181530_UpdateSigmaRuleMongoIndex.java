/*
 * Adds two single-field ascending indexes on the nested parsed rule's id and title, working
 * through the plain MongoDB driver.
 */
package org.zennoren.plugins.securityapp.sigma.migrations;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;
import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.Migration;
import org.zennoren.plugins.securityapp.sigma.SigmaRule;
import org.zennoren.plugins.securityapp.sigma.model.DBSigmaRuleService;
import org.zennoren.plugins.securityapp.sigma.model.SigmaRuleDto;

import javax.inject.Inject;
import java.time.ZonedDateTime;

/**
 * Makes the Sigma rule id and title unique in "sigma_rules", so a second rule with either value
 * fails with a duplicate-key error (reported as DuplicateRuleException).
 */
public class V202211181530_UpdateSigmaRuleMongoIndex extends Migration {
    private final MongoConnection mongoConnection;

    @Inject
    public V202211181530_UpdateSigmaRuleMongoIndex(MongoConnection mongoConnection) {
        this.mongoConnection = mongoConnection;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2022-11-18T15:30:00Z");
    }

    @Override
    public void upgrade() {
        // Opens the raw driver collection by the rule service's collection name, so no DTO mapping
        // takes part.
        final MongoCollection<Document> rules = mongoConnection.getMongoDatabase().getCollection(DBSigmaRuleService.COLLECTION_NAME);
        final IndexOptions unique = new IndexOptions().unique(true);
        // The dotted path reaches into the embedded parsed-rule document; because the index is
        // unique, building it fails if stored rules already share an id, and re-running leaves an
        // identical existing index as it is.
        rules.createIndex(Indexes.ascending(SigmaRuleDto.PARSED_RULE + "." + SigmaRule.FIELD_ID), unique);
        // This is a separate index, so id and title must each be unique on their own, not only as
        // a pair.
        rules.createIndex(Indexes.ascending(SigmaRuleDto.PARSED_RULE + "." + SigmaRule.FIELD_TITLE), unique);
    }
}
