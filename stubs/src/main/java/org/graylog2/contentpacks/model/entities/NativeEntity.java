// Stand-in for the host server's entity created from (or found for) a content pack entity.
package org.graylog2.contentpacks.model.entities;

public record NativeEntity<T>(String id, T entity) {
}
