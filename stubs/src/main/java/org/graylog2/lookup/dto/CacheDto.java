// Stand-in for the host server's stored lookup cache: only the members this project calls.
package org.graylog2.lookup.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import org.graylog2.database.entities.ScopedEntity;
import org.mongojack.Id;
import org.mongojack.ObjectId;

import javax.annotation.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class CacheDto extends ScopedEntity {
    private final String id;
    private final String title;
    private final String description;
    private final String name;
    private final org.graylog2.plugin.lookup.LookupCacheConfiguration config;
    private final String scope;

    @JsonCreator
    public CacheDto(@Id @ObjectId @JsonProperty("id") String id,
                @JsonProperty("title") String title,
                @JsonProperty("description") String description,
                @JsonProperty("name") String name,
                @JsonProperty("config") org.graylog2.plugin.lookup.LookupCacheConfiguration config,
                @JsonProperty("_scope") String scope) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.name = name;
        this.config = config;
        this.scope = scope;
    }

    @Override
    @Id
    @ObjectId
    @Nullable
    @JsonProperty("id")
    public String id() {
        return id;
    }

    @JsonProperty("title")
    public String title() {
        return title;
    }

    @JsonProperty("description")
    public String description() {
        return description;
    }

    @JsonProperty("name")
    public String name() {
        return name;
    }

    @JsonProperty("config")
    public org.graylog2.plugin.lookup.LookupCacheConfiguration config() {
        return config;
    }

    @Override
    @JsonProperty("_scope")
    public String scope() {
        return scope;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends ScopedEntity.AbstractBuilder<Builder> {
        private String id;
        private String title;
        private String description;
        private String name;
        private org.graylog2.plugin.lookup.LookupCacheConfiguration config;
        private String scope;

        @Override
        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder config(org.graylog2.plugin.lookup.LookupCacheConfiguration config) {
            this.config = config;
            return this;
        }

        @Override
        public Builder scope(String scope) {
            this.scope = scope;
            return this;
        }

        public CacheDto build() {
            return new CacheDto(id, title, description, name, config, scope);
        }
    }
}
