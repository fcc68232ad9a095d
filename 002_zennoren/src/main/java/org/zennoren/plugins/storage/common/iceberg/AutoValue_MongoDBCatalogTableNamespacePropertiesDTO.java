/*
 * Immutable value type that pairs a catalog and namespace with a map of string properties and an
 * optional MongoDB id, created only through its nested Builder. Setters reject null for every
 * field but id, and build() names all unset required fields in one IllegalStateException. equals,
 * hashCode and toString cover the four fields, and the map is compared by content.
 */
package org.zennoren.plugins.storage.common.iceberg;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_MongoDBCatalogTableNamespacePropertiesDTO extends MongoDBCatalogTableNamespacePropertiesDTO {

    private final @Nullable String id;
    private final String catalog;
    private final String namespace;
    private final Map<String, String> properties;

    private AutoValue_MongoDBCatalogTableNamespacePropertiesDTO(
            @Nullable String id,
            String catalog,
            String namespace,
            Map<String, String> properties) {
        this.id = id;
        this.catalog = catalog;
        this.namespace = namespace;
        // The map reference is kept as passed in, so equality and hashing reflect its contents at
        // the moment they are called.
        this.properties = properties;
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

    @JsonProperty("properties")
    @Override
    public Map<String, String> properties() {
        return properties;
    }

    @Override
    public String toString() {
        return "MongoDBCatalogTableNamespacePropertiesDTO{"
                + "id=" + id + ", "
                + "catalog=" + catalog + ", "
                + "namespace=" + namespace + ", "
                + "properties=" + properties
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MongoDBCatalogTableNamespacePropertiesDTO) {
            MongoDBCatalogTableNamespacePropertiesDTO that = (MongoDBCatalogTableNamespacePropertiesDTO) o;
            // Id is compared null-safely; catalog, namespace and properties are dereferenced
            // directly because the builder guarantees they are set. Map.equals compares entries,
            // so maps holding the same pairs in any order match.
            return (this.id == null ? that.id() == null : this.id.equals(that.id()))
                    && this.catalog.equals(that.catalog())
                    && this.namespace.equals(that.namespace())
                    && this.properties.equals(that.properties());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same 1000003 multiply-then-XOR scheme and field order as equals; Map.hashCode
        // sums entry hashes, so insertion order does not change the result.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (id == null) ? 0 : id.hashCode();
        h$ *= 1000003;
        h$ ^= catalog.hashCode();
        h$ *= 1000003;
        h$ ^= namespace.hashCode();
        h$ *= 1000003;
        h$ ^= properties.hashCode();
        return h$;
    }

    static final class Builder extends MongoDBCatalogTableNamespacePropertiesDTO.Builder {
        private String id;
        private String catalog;
        private String namespace;
        private Map<String, String> properties;

        @Override
        public MongoDBCatalogTableNamespacePropertiesDTO.Builder id(String id) {
            this.id = id;
            return this;
        }

        @Override
        public MongoDBCatalogTableNamespacePropertiesDTO.Builder catalog(String catalog) {
            if (catalog == null) {
                throw new NullPointerException("Null catalog");
            }
            this.catalog = catalog;
            return this;
        }

        @Override
        public MongoDBCatalogTableNamespacePropertiesDTO.Builder namespace(String namespace) {
            if (namespace == null) {
                throw new NullPointerException("Null namespace");
            }
            this.namespace = namespace;
            return this;
        }

        @Override
        public MongoDBCatalogTableNamespacePropertiesDTO.Builder properties(Map<String, String> properties) {
            // An empty map is accepted; only null is rejected.
            if (properties == null) {
                throw new NullPointerException("Null properties");
            }
            this.properties = properties;
            return this;
        }

        @Override
        public MongoDBCatalogTableNamespacePropertiesDTO build() {
            // With only properties unset, the message reads "Missing required properties:
            // properties".
            if (this.catalog == null || this.namespace == null || this.properties == null) {
                StringBuilder missing = new StringBuilder();
                if (this.catalog == null) {
                    missing.append(" catalog");
                }
                if (this.namespace == null) {
                    missing.append(" namespace");
                }
                if (this.properties == null) {
                    missing.append(" properties");
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_MongoDBCatalogTableNamespacePropertiesDTO(
                    this.id,
                    this.catalog,
                    this.namespace,
                    this.properties);
        }
    }

}
