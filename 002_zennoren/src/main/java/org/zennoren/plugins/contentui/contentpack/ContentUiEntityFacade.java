package org.zennoren.plugins.contentui.contentpack;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

import org.graylog2.contentpacks.facades.EntityFacade;
import org.graylog2.contentpacks.model.ModelType;
import org.graylog2.contentpacks.model.entities.Entity;
import org.graylog2.contentpacks.model.entities.NativeEntity;
import org.zennoren.plugins.contentui.ContentUiDbService;

/**
 * Content-pack facade over one content UI entity kind. The entity's data is its JSON form without
 * the database id; on install, an entity with the same unique key is reused instead of a new one.
 */
abstract class ContentUiEntityFacade<T> implements EntityFacade<T> {
    private static final String ID_FIELD = "id";

    private final ContentUiDbService<T> dbService;
    private final ObjectMapper objectMapper;
    private final ModelType type;
    private final Class<T> entityClass;

    ContentUiEntityFacade(ContentUiDbService<T> dbService, ObjectMapper objectMapper, ModelType type, Class<T> entityClass) {
        this.dbService = dbService;
        this.objectMapper = objectMapper;
        this.type = type;
        this.entityClass = entityClass;
    }

    /** The stored entity with the same unique key, if any. */
    abstract Optional<T> findExisting(T entity);

    @Override
    public Optional<Entity> exportEntity(String nativeId) {
        return dbService.get(nativeId).map(entity -> {
            final ObjectNode data = objectMapper.valueToTree(entity);
            data.remove(ID_FIELD);
            return new Entity(nativeId, type, data);
        });
    }

    @Override
    public NativeEntity<T> createNativeEntity(Entity entity, String username) {
        final ObjectNode data = entity.data().deepCopy();
        data.remove(ID_FIELD);
        final T candidate = objectMapper.convertValue(data, entityClass);
        final T stored = findExisting(candidate).orElseGet(() -> dbService.save(candidate));
        return new NativeEntity<>(dbService.getEntityId(stored), stored);
    }
}
