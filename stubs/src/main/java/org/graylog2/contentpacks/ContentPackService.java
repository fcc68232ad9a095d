// Stand-in for the host server's content pack installer: records installations in "content_packs_installations";
// a given pack's entities are created through the entity facades plugins register (addEntityFacade).
package org.graylog2.contentpacks;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.graylog2.contentpacks.facades.EntityFacade;
import org.graylog2.contentpacks.model.ContentPack;
import org.graylog2.contentpacks.model.ContentPackInstallation;
import org.graylog2.contentpacks.model.ModelType;
import org.graylog2.contentpacks.model.entities.Entity;
import org.graylog2.database.MongoConnection;

import javax.inject.Inject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentPackService {
    private final MongoCollection<Document> installations;

    @Inject
    public ContentPackService(MongoConnection mongoConnection) {
        this.installations = mongoConnection.getMongoDatabase().getCollection("content_packs_installations");
    }

    private Map<ModelType, EntityFacade<?>> facades = Map.of();

    @com.google.inject.Inject(optional = true)
    void setFacades(Map<ModelType, EntityFacade<?>> facades) {
        this.facades = facades;
    }

    /** Creates the pack's entities (refused for a type without facade), then records the installation. */
    public ContentPackInstallation installContentPack(ContentPack contentPack, String comment, String user) {
        for (Entity entity : contentPack.entities()) {
            final EntityFacade<?> facade = facades.get(entity.type());
            if (facade == null) {
                throw new IllegalArgumentException("No facade for content pack entity type " + entity.type());
            }
            facade.createNativeEntity(entity, user);
        }
        return installContentPack(contentPack.id(), contentPack.revision(), comment, user);
    }

    public ContentPackInstallation installContentPack(String contentPackId, int revision, String comment, String user) {
        final ObjectId id = new ObjectId();
        installations.insertOne(new Document("_id", id).append("content_pack_id", contentPackId)
                .append("content_pack_revision", revision).append("comment", comment).append("created_by", user));
        return new ContentPackInstallation(id.toHexString(), new ContentPackInstallation.ModelId(contentPackId), revision, comment, user);
    }

    public List<ContentPackInstallation> findInstallations(String contentPackId) {
        final List<ContentPackInstallation> result = new ArrayList<>();
        for (Document doc : installations.find(Filters.eq("content_pack_id", contentPackId))) {
            result.add(new ContentPackInstallation(doc.getObjectId("_id").toHexString(), new ContentPackInstallation.ModelId(contentPackId),
                    doc.getInteger("content_pack_revision"), doc.getString("comment"), doc.getString("created_by")));
        }
        return result;
    }

    public void uninstallContentPack(ContentPackInstallation installation) {
        installations.deleteOne(Filters.eq("_id", new ObjectId(installation.id())));
    }
}
