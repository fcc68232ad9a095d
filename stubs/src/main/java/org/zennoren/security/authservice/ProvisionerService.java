// Stand-in for the host server's user provisioner: stores the user of a backend login in MongoDB ("users") and runs the plugins' provisioner actions.
package org.zennoren.security.authservice;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.model.Updates;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.database.MongoConnection;

public class ProvisionerService {
    private final MongoCollection<Document> users;

    @com.google.inject.Inject(optional = true)
    Set<ProvisionerAction> provisionerActions = Set.of();

    @Inject
    public ProvisionerService(MongoConnection mongoConnection) {
        this.users = mongoConnection.getMongoDatabase().getCollection("users");
    }

    public UserDetails.Builder newDetails(AuthServiceBackend backend) {
        return UserDetails.builder().authServiceType(backend.backendType()).authServiceId(backend.backendId());
    }

    /** Creates the user (with the default roles) or updates the stored one of this backend and uid. */
    public UserDetails provision(UserDetails details) {
        final Document user = users.findOneAndUpdate(
                Filters.and(Filters.eq("auth_service_id", details.authServiceId()), Filters.eq("auth_service_uid", details.base64AuthServiceUid())),
                Updates.combine(Updates.set("username", details.username()), Updates.set("email", details.email()),
                        Updates.set("full_name", details.fullName()), Updates.set("first_name", details.firstName()),
                        Updates.set("last_name", details.lastName()), Updates.set("external_user", details.isExternal()),
                        Updates.set("account_status", details.accountIsEnabled() ? "enabled" : "disabled"),
                        Updates.set("auth_service_type", details.authServiceType()),
                        Updates.setOnInsert("roles", List.copyOf(details.defaultRoles()))),
                new FindOneAndUpdateOptions().upsert(true).returnDocument(ReturnDocument.AFTER));
        final UserDetails provisioned = details.toBuilder().databaseId(user.getObjectId("_id").toHexString()).build();
        provisionerActions.forEach(action -> action.provision(provisioned));
        return provisioned;
    }
}
