/*
 * MongoDB-backed store for detector configurations, built on the paginated database service. A new
 * configuration is created from an edited definition, and its lifecycle is then tracked through
 * targeted field updates. These cover the OpenSearch id and created flag after creation, the
 * current status and error after each sync, and the id and enabled flag of the linked event
 * definition. Mutability and deletability checks go through the entity scope service.
 */
package org.zennoren.plugins.securityapp.anomaly.config;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.entities.DefaultEntityScope;
import org.graylog2.database.entities.EntityScopeService;
import org.mongojack.DBQuery;
import org.mongojack.DBUpdate;

/**
 * Stores detector configurations in "anomaly_detector_configs". Status updates write only the state
 * fields (status, error, enabled, created flag and OpenSearch id), so the definition and the linked
 * event definition are left as stored.
 */
@Singleton
public class DetectorConfigService extends PaginatedDbService<DetectorConfig> {
    public static final String COLLECTION_NAME = "anomaly_detector_configs";
    /**
     * Status stored for a configuration whose OpenSearch detector has not been created.
     */
    public static final String STATUS_NOT_CREATED = "NOT CREATED";

    private final EntityScopeService entityScopeService;

    @Inject
    public DetectorConfigService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper,
                                 EntityScopeService entityScopeService) {
        super(mongoConnection, mapper, DetectorConfig.class, COLLECTION_NAME);
        this.entityScopeService = entityScopeService;
    }

    public List<DetectorConfig> getConfigurations() {
        return db.find().toArray();
    }

    public Optional<DetectorConfig> getConfigurationById(String id) {
        // A null or malformed id gives an empty result instead of an exception from ObjectId
        // parsing.
        return id != null && ObjectId.isValid(id) ? get(id) : Optional.empty();
    }

    public Optional<DetectorConfig> getConfigurationByName(String name) {
        // If several documents share the name, findOne returns just one of them.
        return Optional.ofNullable(db.findOne(DBQuery.is(DetectorConfig.FIELD_NAME, name)));
    }

    /**
     * An existing but immutable configuration comes back empty, the same as a missing one.
     */
    public Optional<DetectorConfig> getMutableConfigurationById(String id) {
        return getConfigurationById(id).filter(entityScopeService::isMutable);
    }

    public void ensureMutability(DetectorConfig config) {
        if (!entityScopeService.isMutable(config)) {
            throw new IllegalArgumentException("Immutable detector configuration cannot be modified: " + config.name());
        }
    }

    /**
     * Throws before deleting when the scope forbids deletion; forceDelete below skips that check.
     */
    public void delete(DetectorConfig config) {
        if (!entityScopeService.isDeletable(config)) {
            throw new IllegalArgumentException("Detector configuration cannot be deleted: " + config.name());
        }
        delete(config.id());
    }

    public void forceDelete(String id) {
        delete(id);
    }

    /** A new configuration is disabled and has no OpenSearch detector yet. */
    public DetectorConfig saveDetectorConfiguration(DetectorDefinition definition) {
        // The default scope is set, and neither the event definition id nor the OpenSearch id is
        // set here.
        return save(DetectorConfig.builder()
                .scope(DefaultEntityScope.NAME)
                .name(definition.name())
                .title(definition.title())
                .description(definition.description())
                .timeField(definition.timeField())
                .indices(definition.indices())
                .featureFields(definition.featureFields())
                .categoryField(definition.categoryField())
                .detectorIntervalMinutes(definition.detectorIntervalMinutes())
                .windowDelayMinutes(definition.windowDelayMinutes())
                .shingleSize(definition.shingleSize())
                .enabled(false)
                .wasCreated(false)
                .currentStatus(STATUS_NOT_CREATED)
                .build());
    }

    /**
     * Replaces the whole stored document with the given config, unlike the field updates below.
     */
    public DetectorConfig updateDetectorDefinition(DetectorConfig config) {
        return save(config);
    }

    public DetectorConfig updateCreatedStatus(DetectorConfig config, String openSearchId) {
        // Returns a copy built from the argument rather than one reread from the database, so its
        // other fields are as the caller passed them.
        db.updateById(new ObjectId(config.id()), DBUpdate.set(DetectorConfig.FIELD_WAS_CREATED, true)
                .set(DetectorConfig.FIELD_OPENSEARCH_ID, openSearchId));
        return config.toBuilder().wasCreated(true).openSearchId(openSearchId).build();
    }

    public void updateOpenSearchId(DetectorConfig config, String openSearchId) {
        db.updateById(new ObjectId(config.id()), DBUpdate.set(DetectorConfig.FIELD_OPENSEARCH_ID, openSearchId));
    }

    /**
     * Enabled, the created flag and the OpenSearch id are taken from the passed config, and a null
     * OpenSearch id removes that field. The document is then reread, giving null if it no longer
     * exists.
     */
    public DetectorConfig updateCurrentStatus(DetectorConfig config, String currentStatus, String error) {
        final DBUpdate.Builder update = DBUpdate.set(DetectorConfig.FIELD_CURRENT_STATUS, currentStatus)
                .set(DetectorConfig.FIELD_ERROR, error)
                .set(DetectorConfig.FIELD_ENABLED, config.enabled())
                .set(DetectorConfig.FIELD_WAS_CREATED, config.wasCreated());
        if (config.openSearchId() == null) {
            update.unset(DetectorConfig.FIELD_OPENSEARCH_ID);
        } else {
            update.set(DetectorConfig.FIELD_OPENSEARCH_ID, config.openSearchId());
        }
        db.updateById(new ObjectId(config.id()), update);
        return get(config.id()).orElse(null);
    }

    public void setEventDefinitionEnabled(String id, boolean enabled) {
        db.updateById(new ObjectId(id), DBUpdate.set(DetectorConfig.FIELD_EVENT_DEFINITION_ENABLED, enabled));
    }

    public void setAndEnableEventDefinitionId(String id, String eventDefinitionId, boolean enabled) {
        // The event definition id is stored as an ObjectId; a string that is not a valid id throws
        // IllegalArgumentException before any write.
        db.updateById(new ObjectId(id), DBUpdate.set(DetectorConfig.FIELD_EVENT_DEFINITION_ID, new ObjectId(eventDefinitionId))
                .set(DetectorConfig.FIELD_EVENT_DEFINITION_ENABLED, enabled));
    }

    /**
     * Removes the link and marks it disabled in a single update.
     */
    public void clearEventDefinition(String id) {
        db.updateById(new ObjectId(id), DBUpdate.unset(DetectorConfig.FIELD_EVENT_DEFINITION_ID)
                .set(DetectorConfig.FIELD_EVENT_DEFINITION_ENABLED, false));
    }
}
