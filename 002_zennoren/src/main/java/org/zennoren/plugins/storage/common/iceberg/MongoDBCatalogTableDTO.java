/*
 * Immutable record of one table in a MongoDB-backed catalog, mapped to and from a document by
 * Jackson and MongoJack. Reads go through the Builder: Jackson calls create through @JsonCreator,
 * then one annotated setter per JSON key, then build. Each getter and its matching setter use the
 * same key constant. The constants are package-private, so other classes in this package can name
 * the same document fields.
 */
package org.zennoren.plugins.storage.common.iceberg;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * A table of the MongoDB catalog: where its current and previous metadata files are.
 */
@AutoValue
@JsonDeserialize(builder = MongoDBCatalogTableDTO.Builder.class)
public abstract class MongoDBCatalogTableDTO {
    /**
     * Document field names. The getter and the builder setter of each property share one constant,
     * so changing a value here changes the key for both reading and writing.
     */
    static final String CATALOG = "catalog";
    static final String NAMESPACE = "namespace";
    static final String NAME = "name";
    static final String METADATA_LOCATION = "metadata_location";
    static final String PREVIOUS_METADATA_LOCATION = "previous_metadata_location";

    @JsonProperty("id")
    @Nullable
    @Id
    @ObjectId
    public abstract String id();

    @JsonProperty(CATALOG)
    public abstract String catalog();

    @JsonProperty(NAMESPACE)
    public abstract String namespace();

    @JsonProperty(NAME)
    public abstract String name();

    @JsonProperty(METADATA_LOCATION)
    public abstract String metadataLocation();

    /**
     * Like the other non-nullable properties, this is required, and build() throws if it was never
     * set. The builder gives no default, so a new table must pass some value here.
     */
    @JsonProperty(PREVIOUS_METADATA_LOCATION)
    public abstract String previousMetadataLocation();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_MongoDBCatalogTableDTO.Builder();
        }

        /**
         * Repeats the getter's mapping annotations so that deserialization reads _id into the
         * builder.
         */
        @JsonProperty("id")
        @Id
        @ObjectId
        public abstract Builder id(String id);

        @JsonProperty(CATALOG)
        public abstract Builder catalog(String catalog);

        @JsonProperty(NAMESPACE)
        public abstract Builder namespace(String namespace);

        @JsonProperty(NAME)
        public abstract Builder name(String name);

        @JsonProperty(METADATA_LOCATION)
        public abstract Builder metadataLocation(String metadataLocation);

        @JsonProperty(PREVIOUS_METADATA_LOCATION)
        public abstract Builder previousMetadataLocation(String previousMetadataLocation);

        public abstract MongoDBCatalogTableDTO build();
    }
}
