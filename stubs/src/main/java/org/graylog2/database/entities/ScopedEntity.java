// Stand-in for the host server's base of entities that carry an entity scope: only the members this project calls.
package org.graylog2.database.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

public abstract class ScopedEntity {
    public static final String FIELD_SCOPE = "_scope";

    @Id
    @ObjectId
    @Nullable
    @JsonProperty("id")
    public abstract String id();

    @JsonProperty(FIELD_SCOPE)
    public abstract String scope();

    public abstract static class AbstractBuilder<SELF extends AbstractBuilder<SELF>> {
        @Id
        @ObjectId
        @JsonProperty("id")
        public abstract SELF id(String id);

        @JsonProperty(FIELD_SCOPE)
        public abstract SELF scope(String scope);
    }
}
