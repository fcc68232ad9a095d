// Stand-in for the host server's stored lookup table: only the members this project calls.
package org.graylog2.lookup.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/** A lookup table document of the "lut_tables" collection: its name and the ids of its cache and data adapter. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LookupTableDto extends org.graylog2.database.entities.ScopedEntity {
    private final String id;
    private final String title;
    private final String description;
    private final String name;
    private final String cacheId;
    private final String dataAdapterId;
    private final String scope;
    private final String defaultSingleValue;
    private final String defaultSingleValueType;
    private final String defaultMultiValue;
    private final String defaultMultiValueType;

    public LookupTableDto(String id, String title, String description, String name, String cacheId, String dataAdapterId) {
        this(id, title, description, name, cacheId, dataAdapterId, null, null, null, null, null);
    }

    @JsonCreator
    public LookupTableDto(@Id @ObjectId @JsonProperty("id") @Nullable String id,
                          @JsonProperty("title") String title,
                          @JsonProperty("description") @Nullable String description,
                          @JsonProperty("name") String name,
                          @JsonProperty("cache") @Nullable String cacheId,
                          @JsonProperty("data_adapter") String dataAdapterId,
                          @JsonProperty("_scope") @Nullable String scope,
                          @JsonProperty("default_single_value") @Nullable String defaultSingleValue,
                          @JsonProperty("default_single_value_type") @Nullable String defaultSingleValueType,
                          @JsonProperty("default_multi_value") @Nullable String defaultMultiValue,
                          @JsonProperty("default_multi_value_type") @Nullable String defaultMultiValueType) {
        this.scope = scope;
        this.defaultSingleValue = defaultSingleValue;
        this.defaultSingleValueType = defaultSingleValueType;
        this.defaultMultiValue = defaultMultiValue;
        this.defaultMultiValueType = defaultMultiValueType;
        this.id = id;
        this.title = title;
        this.description = description;
        this.name = name;
        this.cacheId = cacheId;
        this.dataAdapterId = dataAdapterId;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Id
    @ObjectId
    @JsonProperty("id")
    @Nullable
    public String id() {
        return id;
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

    @JsonProperty("cache")
    @Nullable
    public String cacheId() {
        return cacheId;
    }

    @JsonProperty("data_adapter")
    public String dataAdapterId() {
        return dataAdapterId;
    }

    @JsonProperty("_scope")
    @Nullable
    public String scope() {
        return scope;
    }

    @JsonProperty("default_single_value")
    @Nullable
    public String defaultSingleValue() {
        return defaultSingleValue;
    }

    @JsonProperty("default_single_value_type")
    @Nullable
    public String defaultSingleValueType() {
        return defaultSingleValueType;
    }

    @JsonProperty("default_multi_value")
    @Nullable
    public String defaultMultiValue() {
        return defaultMultiValue;
    }

    @JsonProperty("default_multi_value_type")
    @Nullable
    public String defaultMultiValueType() {
        return defaultMultiValueType;
    }

    public static class Builder {
        private String id;
        private String title;
        private String description;
        private String name;
        private String cacheId;
        private String dataAdapterId;
        private String scope;
        private String defaultSingleValue;
        private String defaultSingleValueType;
        private String defaultMultiValue;
        private String defaultMultiValueType;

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

        public Builder cacheId(String cacheId) {
            this.cacheId = cacheId;
            return this;
        }

        public Builder dataAdapterId(String dataAdapterId) {
            this.dataAdapterId = dataAdapterId;
            return this;
        }

        public Builder scope(String scope) {
            this.scope = scope;
            return this;
        }

        public Builder defaultSingleValue(String defaultSingleValue) {
            this.defaultSingleValue = defaultSingleValue;
            return this;
        }

        public Builder defaultSingleValueType(String defaultSingleValueType) {
            this.defaultSingleValueType = defaultSingleValueType;
            return this;
        }

        public Builder defaultMultiValue(String defaultMultiValue) {
            this.defaultMultiValue = defaultMultiValue;
            return this;
        }

        public Builder defaultMultiValueType(String defaultMultiValueType) {
            this.defaultMultiValueType = defaultMultiValueType;
            return this;
        }

        public LookupTableDto build() {
            return new LookupTableDto(id, title, description, name, cacheId, dataAdapterId, scope, defaultSingleValue,
                    defaultSingleValueType, defaultMultiValue, defaultMultiValueType);
        }
    }
}
