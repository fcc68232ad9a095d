/*
 * Migration that, on every run, sets settings.telemetry_enabled to false on the user document
 * whose username matches the report user name taken from the plug-in configuration.
 */
package org.zennoren.plugins.report.migrations;

import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.time.ZonedDateTime;

import javax.inject.Inject;

import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.Migration;
import org.zennoren.plugins.report.configuration.ReportPluginConfiguration;

/**
 * The report system user's browser sessions send no telemetry: its telemetry setting is switched off.
 */
public class V20230427082300_DisableTelemetryForReportingUser extends Migration {
    private final MongoConnection mongoConnection;
    private final String reportUser;

    @Inject
    public V20230427082300_DisableTelemetryForReportingUser(MongoConnection mongoConnection, ReportPluginConfiguration configuration) {
        this.mongoConnection = mongoConnection;
        // The name is read once, when the migration is constructed.
        this.reportUser = configuration.getUser();
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2023-04-27T08:23:00Z");
    }

    @Override
    public void upgrade() {
        // updateOne changes at most the first matching document. With no such user nothing
        // changes, and running it again only rewrites the same false value.
        mongoConnection.getMongoDatabase().getCollection("users")
                .updateOne(Filters.eq("username", reportUser), Updates.set("settings.telemetry_enabled", false));
    }
}
