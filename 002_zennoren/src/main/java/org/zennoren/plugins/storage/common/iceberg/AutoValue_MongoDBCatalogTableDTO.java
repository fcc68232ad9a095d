/*
 * Immutable value type for a catalog table record, with Jackson property names and a MongoDB id
 * mapping, created only through its nested Builder. The Builder collects the six fields and
 * rejects null for every one except id. build() checks that the five required fields were set
 * before it calls the private constructor. Equality, hashing and toString cover all six fields, so
 * two records that differ only in id are unequal.
 */
package org.zennoren.plugins.storage.common.iceberg;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_MongoDBCatalogTableDTO extends MongoDBCatalogTableDTO {

    private final @Nullable String id;
    private final String catalog;
    private final String namespace;
    private final String name;
    private final String metadataLocation;
    private final String previousMetadataLocation;

    /**
     * Private, so instances come only from Builder.build(), which guarantees every field except id
     * is non-null.
     */
    private AutoValue_MongoDBCatalogTableDTO(
            @Nullable String id,
            String catalog,
            String namespace,
            String name,
            String metadataLocation,
            String previousMetadataLocation) {
        this.id = id;
        this.catalog = catalog;
        this.namespace = namespace;
        this.name = name;
        this.metadataLocation = metadataLocation;
        this.previousMetadataLocation = previousMetadataLocation;
    }

    @JsonProperty("id")
    @Nullable
    @Id
    @ObjectId
    @Override
    public String id() {
        return id;
    }

    @JsonProperty("catalog")
    @Override
    public String catalog() {
        return catalog;
    }

    @JsonProperty("namespace")
    @Override
    public String namespace() {
        return namespace;
    }

    @JsonProperty("name")
    @Override
    public String name() {
        return name;
    }

    /**
     * The snake_case JSON names here and on the other accessors are the serialized keys, so
     * renaming one changes the stored format.
     */
    @JsonProperty("metadata_location")
    @Override
    public String metadataLocation() {
        return metadataLocation;
    }

    @JsonProperty("previous_metadata_location")
    @Override
    public String previousMetadataLocation() {
        return previousMetadataLocation;
    }

    @Override
    public String toString() {
        return "MongoDBCatalogTableDTO{"
                + "id=" + id + ", "
                + "catalog=" + catalog + ", "
                + "namespace=" + namespace + ", "
                + "name=" + name + ", "
                + "metadataLocation=" + metadataLocation + ", "
                + "previousMetadataLocation=" + previousMetadataLocation
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any MongoDBCatalogTableDTO and compares through its accessors, so it also works
        // against other subclasses. Only id needs a null check, because the builder never lets the
        // other fields be null.
        if (o instanceof MongoDBCatalogTableDTO) {
            MongoDBCatalogTableDTO that = (MongoDBCatalogTableDTO) o;
            return (this.id == null ? that.id() == null : this.id.equals(that.id()))
                    && this.catalog.equals(that.catalog())
                    && this.namespace.equals(that.namespace())
                    && this.name.equals(that.name())
                    && this.metadataLocation.equals(that.metadataLocation())
                    && this.previousMetadataLocation.equals(that.previousMetadataLocation());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded in by multiplying by 1000003 and XORing its hash, in the same order
        // as equals, so equal objects hash equally. With id null, the first step gives 1 × 1000003
        // ^ 0 = 1000003; overflow wraps.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (id == null) ? 0 : id.hashCode();
        h$ *= 1000003;
        h$ ^= catalog.hashCode();
        h$ *= 1000003;
        h$ ^= namespace.hashCode();
        h$ *= 1000003;
        h$ ^= name.hashCode();
        h$ *= 1000003;
        h$ ^= metadataLocation.hashCode();
        h$ *= 1000003;
        h$ ^= previousMetadataLocation.hashCode();
        return h$;
    }

    static final class Builder extends MongoDBCatalogTableDTO.Builder {
        private String id;
        private String catalog;
        private String namespace;
        private String name;
        private String metadataLocation;
        private String previousMetadataLocation;

        /**
         * The only setter that accepts null, matching the nullable id field.
         */
        @Override
        public MongoDBCatalogTableDTO.Builder id(String id) {
            this.id = id;
            return this;
        }

        @Override
        public MongoDBCatalogTableDTO.Builder catalog(String catalog) {
            // Nulls are rejected here at the setter, so the stack trace points to the call that
            // passed them rather than to build().
            if (catalog == null) {
                throw new NullPointerException("Null catalog");
            }
            this.catalog = catalog;
            return this;
        }

        @Override
        public MongoDBCatalogTableDTO.Builder namespace(String namespace) {
            if (namespace == null) {
                throw new NullPointerException("Null namespace");
            }
            this.namespace = namespace;
            return this;
        }

        @Override
        public MongoDBCatalogTableDTO.Builder name(String name) {
            if (name == null) {
                throw new NullPointerException("Null name");
            }
            this.name = name;
            return this;
        }

        @Override
        public MongoDBCatalogTableDTO.Builder metadataLocation(String metadataLocation) {
            if (metadataLocation == null) {
                throw new NullPointerException("Null metadataLocation");
            }
            this.metadataLocation = metadataLocation;
            return this;
        }

        @Override
        public MongoDBCatalogTableDTO.Builder previousMetadataLocation(String previousMetadataLocation) {
            if (previousMetadataLocation == null) {
                throw new NullPointerException("Null previousMetadataLocation");
            }
            this.previousMetadataLocation = previousMetadataLocation;
            return this;
        }

        @Override
        public MongoDBCatalogTableDTO build() {
            // All missing names go into one message: with name and metadataLocation unset, it
            // reads "Missing required properties: name metadataLocation".
            if (this.catalog == null
                    || this.namespace == null
                    || this.name == null
                    || this.metadataLocation == null
                    || this.previousMetadataLocation == null) {
                StringBuilder missing = new StringBuilder();
                if (this.catalog == null) {
                    missing.append(" catalog");
                }
                if (this.namespace == null) {
                    missing.append(" namespace");
                }
                if (this.name == null) {
                    missing.append(" name");
                }
                if (this.metadataLocation == null) {
                    missing.append(" metadataLocation");
                }
                if (this.previousMetadataLocation == null) {
                    missing.append(" previousMetadataLocation");
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // The builder keeps its values after build(), so calling it again yields another equal
            // instance.
            return new AutoValue_MongoDBCatalogTableDTO(
                    this.id,
                    this.catalog,
                    this.namespace,
                    this.name,
                    this.metadataLocation,
                    this.previousMetadataLocation);
        }
    }

}
