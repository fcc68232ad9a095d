/*
 * Each table is one document keyed by catalog name, namespace string and table name, holding the
 * current and previous metadata file locations. Each namespace is one document holding a property
 * map. BaseMetastoreCatalog drives table loading and creation through MongoDBTableOperations:
 * doRefresh follows the stored pointer to a metadata file, and doCommit writes a new file and then
 * inserts or conditionally moves the pointer. Namespaces are stored in dotted string form and
 * split on dots when read back.
 */
package org.zennoren.plugins.storage.common.iceberg;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;
import com.mongodb.client.model.Updates;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.iceberg.BaseMetastoreCatalog;
import org.apache.iceberg.BaseMetastoreTableOperations;
import org.apache.iceberg.CatalogUtil;
import org.apache.iceberg.TableMetadata;
import org.apache.iceberg.TableMetadataParser;
import org.apache.iceberg.TableOperations;
import org.apache.iceberg.catalog.Namespace;
import org.apache.iceberg.catalog.SupportsNamespaces;
import org.apache.iceberg.catalog.TableIdentifier;
import org.apache.iceberg.exceptions.AlreadyExistsException;
import org.apache.iceberg.exceptions.CommitFailedException;
import org.apache.iceberg.exceptions.NamespaceNotEmptyException;
import org.apache.iceberg.exceptions.NoSuchNamespaceException;
import org.apache.iceberg.exceptions.NoSuchTableException;
import org.apache.iceberg.io.FileIO;
import org.bson.conversions.Bson;
import org.graylog2.database.MongoCollections;
import org.zennoren.plugins.storage.common.iceberg.events.TableCommittedEvent;
import org.zennoren.plugins.storage.common.iceberg.events.TableCreatedEvent;
import org.zennoren.plugins.storage.common.iceberg.events.TableDeletedEvent;

/**
 * An Iceberg catalog whose table pointers and namespace properties are kept in MongoDB, while the
 * metadata and data files are written through the given FileIO. A commit swaps the metadata
 * location only if it is still the one the commit started from. Creating, committing to and
 * dropping a table is told to the event consumer.
 */
public class MongoDBCatalog extends BaseMetastoreCatalog implements SupportsNamespaces, Closeable {
    /**
     * Every catalog instance uses these two collections. Documents are told apart by their catalog
     * field, which every query filter here includes.
     */
    public static final String TABLES_COLLECTION = "instant_archiving_iceberg_tables";
    public static final String NAMESPACES_COLLECTION = "instant_archiving_iceberg_namespaces";

    /**
     * This name is written into every document this catalog inserts and is matched by every
     * filter. Catalogs with different names can share the collections without seeing each other's
     * tables.
     */
    private final String name;
    private final MongoCollection<MongoDBCatalogTableDTO> tables;
    private final MongoCollection<MongoDBCatalogTableNamespacePropertiesDTO> namespaces;
    private final FileIO fileIO;
    private final String warehouseLocation;
    /**
     * Receives TableCreatedEvent, TableCommittedEvent and TableDeletedEvent, each only after its
     * MongoDB write succeeded.
     */
    private final Consumer<Object> eventConsumer;

    public MongoDBCatalog(String name, MongoCollections mongoCollections, FileIO fileIO, String warehouseLocation, Consumer<Object> eventConsumer) {
        this.name = name;
        this.tables = mongoCollections.get(TABLES_COLLECTION, MongoDBCatalogTableDTO.class);
        this.namespaces = mongoCollections.get(NAMESPACES_COLLECTION, MongoDBCatalogTableNamespacePropertiesDTO.class);
        this.fileIO = fileIO;
        this.warehouseLocation = warehouseLocation;
        this.eventConsumer = eventConsumer;
        // Because this index is unique, two concurrent creates of one table cannot both insert.
        // The second gets a duplicate-key error, which doCommit maps to AlreadyExistsException.
        // Creating an identical index again leaves it unchanged.
        tables.createIndex(Indexes.ascending(MongoDBCatalogTableDTO.CATALOG, MongoDBCatalogTableDTO.NAMESPACE, MongoDBCatalogTableDTO.NAME), new IndexOptions().unique(true));
        // Because this index is unique, a second insert of the same namespace fails with a
        // duplicate-key error, which createNamespace maps to AlreadyExistsException.
        namespaces.createIndex(Indexes.ascending(MongoDBCatalogTableNamespacePropertiesDTO.CATALOG, MongoDBCatalogTableNamespacePropertiesDTO.NAMESPACE), new IndexOptions().unique(true));
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    protected TableOperations newTableOps(TableIdentifier tableIdentifier) {
        // Each call makes a new operations object for that one identifier, and
        // BaseMetastoreCatalog uses it to load, create and commit the table.
        return new MongoDBTableOperations(tableIdentifier);
    }

    @Override
    protected String defaultWarehouseLocation(TableIdentifier tableIdentifier) {
        return warehouseLocation + "/" + String.join("/", tableIdentifier.namespace().levels()) + "/" + tableIdentifier.name();
    }

    @Override
    public List<TableIdentifier> listTables(Namespace namespace) {
        // The namespace string must match exactly, so tables in child namespaces are not included.
        return findTables(Filters.and(Filters.eq(MongoDBCatalogTableDTO.CATALOG, name), Filters.eq(MongoDBCatalogTableDTO.NAMESPACE, namespace.toString())));
    }

    /** The tables of every namespace. */
    public List<TableIdentifier> listAllTables() {
        return findTables(Filters.eq(MongoDBCatalogTableDTO.CATALOG, name));
    }

    /**
     * Rebuilds identifiers from the stored dotted namespace strings, in the order MongoDB returns
     * the documents.
     */
    private List<TableIdentifier> findTables(Bson filter) {
        final List<TableIdentifier> result = new ArrayList<>();
        tables.find(filter).forEach(dto -> result.add(TableIdentifier.of(toNamespace(dto.namespace()), dto.name())));
        return result;
    }

    /** With purge, the table's data and metadata files are deleted too. */
    @Override
    public boolean dropTable(TableIdentifier identifier, boolean purge) {
        // An unknown table returns false without touching files or sending an event.
        final Optional<MongoDBCatalogTableDTO> table = findTable(identifier);
        if (table.isEmpty()) {
            return false;
        }
        // The last metadata is read while the pointer still exists, because afterwards no document
        // names it. An exception from this read is thrown before the pointer is deleted, so the
        // table stays.
        final TableMetadata lastMetadata = purge ? TableMetadataParser.read(fileIO, table.get().metadataLocation()) : null;
        tables.deleteOne(tableFilter(identifier));
        if (lastMetadata != null) {
            // Deletes the files reachable from that last metadata, and only after the document is
            // gone.
            CatalogUtil.dropTableData(fileIO, lastMetadata);
        }
        // Sent whether or not the files were purged.
        eventConsumer.accept(new TableDeletedEvent(identifier));
        return true;
    }

    @Override
    public void renameTable(TableIdentifier from, TableIdentifier to) {
        throw new UnsupportedOperationException("Renaming tables is not supported");
    }

    @Override
    public void createNamespace(Namespace namespace, Map<String, String> metadata) {
        // The properties are copied into a new HashMap. A duplicate-key error becomes
        // AlreadyExistsException, and any other write error is rethrown unchanged.
        try {
            namespaces.insertOne(MongoDBCatalogTableNamespacePropertiesDTO.builder()
                    .catalog(name).namespace(namespace.toString()).properties(new HashMap<>(metadata)).build());
        } catch (MongoWriteException e) {
            if (e.getError().getCategory() == ErrorCategory.DUPLICATE_KEY) {
                throw new AlreadyExistsException("Namespace already exists: %s", namespace);
            }
            throw e;
        }
    }

    /** The namespaces one level below the given one that hold tables' namespaces. */
    @Override
    public List<Namespace> listNamespaces(Namespace namespace) {
        // Scans every namespace document of this catalog. For example, stored a.b.c and a.b.d
        // queried with a give [a.b] once, because the LinkedHashSet drops the repeat while keeping
        // first-seen order.
        final Set<Namespace> children = new LinkedHashSet<>();
        namespaces.find(Filters.eq(MongoDBCatalogTableNamespacePropertiesDTO.CATALOG, name)).forEach(dto -> {
            final String[] levels = toNamespace(dto.namespace()).levels();
            // Only strictly deeper namespaces whose leading levels equal the query count, so the
            // queried namespace itself is left out. The empty namespace, of length 0, matches
            // every document.
            if (levels.length > namespace.length() && java.util.Arrays.equals(levels, 0, namespace.length(), namespace.levels(), 0, namespace.length())) {
                children.add(Namespace.of(java.util.Arrays.copyOf(levels, namespace.length() + 1)));
            }
        });
        return new ArrayList<>(children);
    }

    @Override
    public Map<String, String> loadNamespaceMetadata(Namespace namespace) {
        // Throwing instead of returning empty is what makes setProperties and removeProperties
        // fail for an unknown namespace. EnabledIcebergCatalog.loadMetadata turns this exception
        // into Optional.empty.
        final MongoDBCatalogTableNamespacePropertiesDTO dto = namespaces.find(namespaceFilter(namespace)).first();
        if (dto == null) {
            throw new NoSuchNamespaceException("Namespace does not exist: %s", namespace);
        }
        return dto.properties();
    }

    @Override
    public boolean dropNamespace(Namespace namespace) {
        // Only tables whose namespace string matches exactly block the drop. The result is false
        // when no namespace document was deleted.
        if (!listTables(namespace).isEmpty()) {
            throw new NamespaceNotEmptyException("Namespace %s is not empty", namespace);
        }
        return namespaces.deleteOne(namespaceFilter(namespace)).getDeletedCount() > 0;
    }

    /** The given properties are added to the stored ones, replacing those of the same key. */
    @Override
    public boolean setProperties(Namespace namespace, Map<String, String> properties) {
        // For example, stored {a=1,b=2} merged with {b=3,c=4} becomes {a=1,b=3,c=4}. The whole map
        // is written back, and the result is false when MongoDB reports no change.
        final Map<String, String> merged = new HashMap<>(loadNamespaceMetadata(namespace));
        merged.putAll(properties);
        return namespaces.updateOne(namespaceFilter(namespace), Updates.set(MongoDBCatalogTableNamespacePropertiesDTO.PROPERTIES, merged)).getModifiedCount() > 0;
    }

    @Override
    public boolean removeProperties(Namespace namespace, Set<String> properties) {
        final Map<String, String> remaining = new HashMap<>(loadNamespaceMetadata(namespace));
        // Keys that are not stored are ignored. For example, {a=1,b=2} minus {b,x} leaves {a=1},
        // and removing only unknown keys returns false.
        remaining.keySet().removeAll(properties);
        return namespaces.updateOne(namespaceFilter(namespace), Updates.set(MongoDBCatalogTableNamespacePropertiesDTO.PROPERTIES, remaining)).getModifiedCount() > 0;
    }

    @Override
    public void close() {
        // Only the FileIO is closed; the MongoDB collections are left as they are.
        fileIO.close();
    }

    private Optional<MongoDBCatalogTableDTO> findTable(TableIdentifier identifier) {
        return Optional.ofNullable(tables.find(tableFilter(identifier)).first());
    }

    private Bson tableFilter(TableIdentifier identifier) {
        return Filters.and(Filters.eq(MongoDBCatalogTableDTO.CATALOG, name),
                Filters.eq(MongoDBCatalogTableDTO.NAMESPACE, identifier.namespace().toString()),
                Filters.eq(MongoDBCatalogTableDTO.NAME, identifier.name()));
    }

    private Bson namespaceFilter(Namespace namespace) {
        return Filters.and(Filters.eq(MongoDBCatalogTableNamespacePropertiesDTO.CATALOG, name),
                Filters.eq(MongoDBCatalogTableNamespacePropertiesDTO.NAMESPACE, namespace.toString()));
    }

    private static Namespace toNamespace(String namespace) {
        // An empty string stands for the empty namespace, whose string form is empty. Anything
        // else is split on every dot, so "a.b.c" gives three levels.
        return namespace.isEmpty() ? Namespace.empty() : Namespace.of(namespace.split("\\."));
    }

    /**
     * It is not static, so it uses the enclosing catalog's collections, FileIO, name and event
     * consumer. Each instance serves one table identifier.
     */
    private class MongoDBTableOperations extends BaseMetastoreTableOperations {
        private final TableIdentifier identifier;

        MongoDBTableOperations(TableIdentifier identifier) {
            this.identifier = identifier;
        }

        @Override
        protected String tableName() {
            return identifier.toString();
        }

        @Override
        public FileIO io() {
            return fileIO;
        }

        @Override
        protected void doRefresh() {
            // If a document exists, its metadata file is loaded. If the document is gone after
            // metadata was loaded earlier, the table was dropped and NoSuchTableException is
            // thrown. If nothing was ever loaded, disableRefresh leaves current metadata null,
            // meaning the table is yet to be created.
            final Optional<MongoDBCatalogTableDTO> table = findTable(identifier);
            if (table.isPresent()) {
                refreshFromMetadataLocation(table.get().metadataLocation());
            } else if (currentMetadataLocation() != null) {
                throw new NoSuchTableException("Table does not exist: %s", identifier);
            } else {
                disableRefresh();
            }
        }

        @Override
        protected void doCommit(TableMetadata base, TableMetadata metadata) {
            // The metadata file is written before the pointer changes, so the pointer only names
            // files that exist. For a new table, a metadata file location already set on the
            // metadata is reused.
            final String newLocation = writeNewMetadataIfRequired(base == null, metadata);
            if (base == null) {
                try {
                    // A new table has no previous metadata, so that field starts as "".
                    tables.insertOne(MongoDBCatalogTableDTO.builder().catalog(name)
                            .namespace(identifier.namespace().toString()).name(identifier.name())
                            .metadataLocation(newLocation).previousMetadataLocation("").build());
                } catch (MongoWriteException e) {
                    if (e.getError().getCategory() == ErrorCategory.DUPLICATE_KEY) {
                        // The unique index turns a concurrent creation of the same table into a
                        // duplicate-key error here.
                        throw new AlreadyExistsException("Table already exists: %s", identifier);
                    }
                    throw e;
                }
                eventConsumer.accept(new TableCreatedEvent(identifier));
            } else {
                // The update matches only while the stored location still equals the base's, and
                // it records the base location as the previous one. For example, two writers both
                // start from m1: the first moves the pointer to m2, and the second then matches no
                // document and modifies nothing.
                final long updated = tables.updateOne(
                        Filters.and(tableFilter(identifier), Filters.eq(MongoDBCatalogTableDTO.METADATA_LOCATION, base.metadataFileLocation())),
                        Updates.combine(Updates.set(MongoDBCatalogTableDTO.METADATA_LOCATION, newLocation),
                                Updates.set(MongoDBCatalogTableDTO.PREVIOUS_METADATA_LOCATION, base.metadataFileLocation()))).getModifiedCount();
                if (updated == 0) {
                    // A second lookup separates a dropped table, which gives NoSuchTableException,
                    // from a commit that lost the race, which gives CommitFailedException.
                    if (findTable(identifier).isEmpty()) {
                        throw new NoSuchTableException("Table does not exist: %s", identifier);
                    }
                    throw new CommitFailedException("Table %s was changed by another commit", identifier);
                }
                // Sent only once the pointer has moved to the new location.
                eventConsumer.accept(new TableCommittedEvent(identifier));
            }
        }
    }
}
