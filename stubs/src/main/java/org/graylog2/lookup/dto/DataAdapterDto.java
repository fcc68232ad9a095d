// Stand-in for the host server's stored lookup data adapter: only the members this project calls.
package org.graylog2.lookup.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.graylog2.plugin.lookup.LookupDataAdapterConfiguration;
import org.mongojack.Id;
import org.mongojack.ObjectId;

/** A data adapter document of the "lut_data_adapters" collection. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataAdapterDto extends org.graylog2.database.entities.ScopedEntity {
    private final String id;
    private final String scope;
    private final String title;
    private final String description;
    private final String name;
    private final LookupDataAdapterConfiguration config;

    @JsonCreator
    public DataAdapterDto(@Id @ObjectId @JsonProperty("id") @Nullable String id,
                          @JsonProperty("_scope") @Nullable String scope,
                          @JsonProperty("title") String title,
                          @JsonProperty("description") @Nullable String description,
                          @JsonProperty("name") String name,
                          @JsonProperty("config") LookupDataAdapterConfiguration config) {
        this.id = id;
        this.scope = scope;
        this.title = title;
        this.description = description;
        this.name = name;
        this.config = config;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return builder().id(id).scope(scope).title(title).description(description).name(name).config(config);
    }

    @Id
    @ObjectId
    @JsonProperty("id")
    @Nullable
    public String id() {
        return id;
    }

    @JsonProperty("_scope")
    @Nullable
    public String scope() {
        return scope;
    }

    @JsonProperty("title")
    public String title() {
        return title;
    }

    @JsonProperty("description")
    @Nullable
    public String description() {
        return description;
    }

    @JsonProperty("name")
    public String name() {
        return name;
    }

    @JsonProperty("config")
    public LookupDataAdapterConfiguration config() {
        return config;
    }

    public static class Builder {
        private String id;
        private String scope;
        private String title;
        private String description;
        private String name;
        private LookupDataAdapterConfiguration config;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder scope(String scope) {
            this.scope = scope;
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

        public Builder config(LookupDataAdapterConfiguration config) {
            this.config = config;
            return this;
        }

        public DataAdapterDto build() {
            return new DataAdapterDto(id, scope, title, description, name, config);
        }
    }
}
