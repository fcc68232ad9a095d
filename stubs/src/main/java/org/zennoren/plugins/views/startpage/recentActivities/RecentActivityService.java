// Stand-in for the host's recent-activity log (start page) in the "recent_activity" collection: only the members this project calls.
package org.zennoren.plugins.views.startpage.recentActivities;

import com.mongodb.client.MongoCollection;

import java.util.Date;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.zennoren.grn.GRNType;
import org.zennoren.plugins.views.search.permissions.SearchUser;

public class RecentActivityService {
    private final MongoCollection<Document> activities;

    @Inject
    public RecentActivityService(MongoConnection mongoConnection) {
        this.activities = mongoConnection.getMongoDatabase().getCollection("recent_activity");
    }

    public void create(String id, GRNType grnType, SearchUser user) {
        log("create", id, grnType, null, user);
    }

    public void update(String id, GRNType grnType, SearchUser user) {
        log("update", id, grnType, null, user);
    }

    public void delete(String id, GRNType grnType, String title, SearchUser user) {
        log("delete", id, grnType, title, user);
    }

    public void create(String id, GRNType grnType, org.graylog2.plugin.database.users.User user) {
        log("create", id, grnType, null, user);
    }

    public void update(String id, GRNType grnType, org.graylog2.plugin.database.users.User user) {
        log("update", id, grnType, null, user);
    }

    public void delete(String id, GRNType grnType, String title, org.graylog2.plugin.database.users.User user) {
        log("delete", id, grnType, title, user);
    }

    private void log(String activity, String id, GRNType grnType, String title, SearchUser user) {
        log(activity, id, grnType, title, user.getUser());
    }

    private void log(String activity, String id, GRNType grnType, String title, org.graylog2.plugin.database.users.User user) {
        activities.insertOne(new Document("activity_type", activity)
                .append("item_grn", grnType.toGRN(id))
                .append("item_title", title)
                .append("user_name", user.getName())
                .append("timestamp", new Date()));
    }
}
