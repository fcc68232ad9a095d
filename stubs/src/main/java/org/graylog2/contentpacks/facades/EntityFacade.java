// Stand-in for the host server's content pack facade of one entity type: only the members this project calls.
package org.graylog2.contentpacks.facades;

import java.util.Optional;

import org.graylog2.contentpacks.model.entities.Entity;
import org.graylog2.contentpacks.model.entities.NativeEntity;

public interface EntityFacade<T> {
    /** The stored entity with this id as content pack entity; empty if there is none. */
    Optional<Entity> exportEntity(String nativeId);

    /** The stored entity the content pack entity describes, created unless an equivalent one exists. */
    NativeEntity<T> createNativeEntity(Entity entity, String username);
}
