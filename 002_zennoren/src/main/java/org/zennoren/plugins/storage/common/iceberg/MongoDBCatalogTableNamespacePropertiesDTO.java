/*
 * Immutable record of one namespace's property map in a MongoDB-backed catalog. Jackson reads and
 * writes it through the Builder in the same order as the table record: create, one setter per key,
 * then build. A namespace is named by its catalog and namespace strings, and the optional document
 * id is kept separately.
 */
package org.zennoren.plugins.storage.common.iceberg;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Map;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * A namespace of the MongoDB catalog with its properties.
 */
@AutoValue
@JsonDeserialize(builder = MongoDBCatalogTableNamespacePropertiesDTO.Builder.class)
public abstract class MongoDBCatalogTableNamespacePropertiesDTO {
    static final String CATALOG = "catalog";
    static final String NAMESPACE = "namespace";
    static final String PROPERTIES = "properties";

    @JsonProperty("id")
    @Nullable
    @Id
    @ObjectId
    public abstract String id();

    @JsonProperty(CATALOG)
    public abstract String catalog();

    @JsonProperty(NAMESPACE)
    public abstract String namespace();

    @JsonProperty(PROPERTIES)
    public abstract Map<String, String> properties();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_MongoDBCatalogTableNamespacePropertiesDTO.Builder();
        }

        @JsonProperty("id")
        @Id
        @ObjectId
        public abstract Builder id(String id);

        @JsonProperty(CATALOG)
        public abstract Builder catalog(String catalog);

        @JsonProperty(NAMESPACE)
        public abstract Builder namespace(String namespace);

        @JsonProperty(PROPERTIES)
        public abstract Builder properties(Map<String, String> properties);

        public abstract MongoDBCatalogTableNamespacePropertiesDTO build();
    }
}
