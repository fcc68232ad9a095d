/*
 * Stores bundle records in the illuminate_bundle collection through two handles on the same
 * collection. A Jackson-mapped handle serves whole-record reads, saves and simple updates; the raw
 * handle serves updates that need array filters to change only chosen pack entries. Most updates
 * find the bundle by its version string, while the active bundle is found by its enabled flag.
 * Pack updates build a $set on packs.$[element].<field> or spotlight_packs.$[element].<field> and
 * pair it with an array filter that matches element.pack_id against the given ids, so only those
 * array entries change.
 */
package org.zennoren.plugins.illuminate.bundle.dao;

import com.github.zafarkhaja.semver.Version;
import com.google.common.collect.ImmutableList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.client.model.DBCollectionUpdateOptions;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.StreamSupport;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.types.ObjectId;
import org.zennoren.plugins.illuminate.illuminatehub.IlluminateVersionParser;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.shared.utilities.StringUtils;
import org.mongojack.DBQuery;
import org.mongojack.DBUpdate;
import org.mongojack.JacksonDBCollection;
import org.mongojack.WriteResult;

@Singleton
public class MongoBundleDao implements BundleDao {

    public static final String COLLECTION_NAME = "illuminate_bundle";

    /**
     * Expands, for example, to spotlight_packs.$[].enabled, the all-positional form that updates
     * that field in every element of the array.
     */
    public static final String FORMAT_FIELD_ARRAY_FIELD = "%s.$[].%s";

    /**
     * Prefix spotlight_packs.$[element]. for updates where an array filter named element selects
     * which entries change.
     */
    public final static String SPOTLIGHT_PACKS_ELEMENT = BundleRecord.FIELD_SPOTLIGHT_PACKS + ".$[element].";
    private final DBCollection dbCollection;
    private final JacksonDBCollection<BundleRecord, ObjectId> jacksonDBCollection;

    @Inject
    public MongoBundleDao(MongoConnection mongoConnection,
                          MongoJackObjectMapperProvider objectMapperProvider) {
        dbCollection = mongoConnection.getDatabase().getCollection(COLLECTION_NAME);
        jacksonDBCollection = JacksonDBCollection.wrap(dbCollection, BundleRecord.class, ObjectId.class, objectMapperProvider.get());
    }


    @Override
    public Optional<BundleRecord> readOne(String bundleId) {
        // Loads all documents with this bundle_id and returns the first. If several share it,
        // which one comes first depends on the query's result order.
        return jacksonDBCollection.find(DBQuery.is(BundleRecord.FIELD_BUNDLE_ID, bundleId)).toArray().stream().findFirst();
    }

    @Override
    public BundleRecord save(BundleRecord illuminateBundleStatusRecord) {
        // The returned record is the saved object taken from the write result.
        final WriteResult<BundleRecord, ObjectId> save = jacksonDBCollection.save(illuminateBundleStatusRecord);
        return save.getSavedObject();
    }

    @Override
    public int delete(String bundleId) {
        // Removes by _id, so bundleId must be a valid hex ObjectId string, otherwise the ObjectId
        // constructor throws IllegalArgumentException. getN gives the number of documents removed.
        final WriteResult<BundleRecord, ObjectId> delete = jacksonDBCollection.removeById(new ObjectId(bundleId));
        return delete.getN();
    }

    @Override
    public List<BundleRecord> readAll() {
        return jacksonDBCollection.find().toArray();
    }

    @Override
    public List<Version> readAllVersions() {
        // Projects only the version field, parses each value with IlluminateVersionParser and
        // drops null results, so the list holds only versions the parser returned.
        return StreamSupport.stream(jacksonDBCollection.getDbCollection().find(new BasicDBObject(), new BasicDBObject(BundleRecord.FIELD_VERSION, true)).spliterator(), false)
                .map(s -> s.get(BundleRecord.FIELD_VERSION))
                .map(Object::toString)
                .map(IlluminateVersionParser::parse)
                .filter(Objects::nonNull)
                .toList();
    }

    @Override
    public Optional<BundleRecord> readOneByVersion(String version) {
        // findOne returns null when nothing matches, which becomes an empty Optional; with several
        // matches only one is returned.
        DBQuery.Query filter = DBQuery.is(BundleRecord.FIELD_VERSION, version);
        return Optional.ofNullable(jacksonDBCollection.findOne(filter));
    }

    @Override
    public Optional<BundleRecord> getActiveBundle() {
        return Optional.ofNullable(jacksonDBCollection.findOne(queryEnabled()));
    }

    @Override
    public boolean hasActiveBundle() {
        return jacksonDBCollection.getCount(queryEnabled()) > 0;
    }

    private DBQuery.Query queryEnabled() {
        return DBQuery.is(BundleRecord.FIELD_ENABLED, true);
    }

    private DBQuery.Query querySpotlightPacksExist() {
        return DBQuery.exists(BundleRecord.FIELD_SPOTLIGHT_PACKS);
    }

    @Override
    public void disableActiveBundle() {
        // First, clears enabled on every spotlight pack of the enabled bundle. It is limited to
        // documents that have a spotlight_packs field, so the $[] path is only applied where the
        // array exists.
        jacksonDBCollection.update(queryEnabled().and(querySpotlightPacksExist()), DBUpdate.set(
                StringUtils.f(FORMAT_FIELD_ARRAY_FIELD, BundleRecord.FIELD_SPOTLIGHT_PACKS, "enabled"), false));
        // Second, clears the bundle's own flag and every processing pack's flag. This step must
        // run last, because the first update finds its bundle by enabled=true. Without a multi
        // option, each update changes at most one matching document.
        jacksonDBCollection.update(queryEnabled(), DBUpdate.set(BundleRecord.FIELD_ENABLED, false)
                .set(StringUtils.f(FORMAT_FIELD_ARRAY_FIELD, BundleRecord.FIELD_PROCESSING_PACKS, ProcessingPackRecord.FIELD_ENABLED), false));
    }

    @Override
    public void enableBundle(String version) {
        // Only sets the bundle's flag; it does not disable other bundles or enable any packs.
        jacksonDBCollection.update(queryByVersion(version), DBUpdate.set(BundleRecord.FIELD_ENABLED, true));
    }

    private DBQuery.Query queryByVersion(String version) {
        return DBQuery.is(BundleRecord.FIELD_VERSION, version);
    }

    @Override
    public void markPacksAsEnabled(String version, Set<String> processingPackIds, Set<String> spotlightPackIds) {
        // An empty id set skips the call, avoiding a database round trip that no element could
        // match.
        if(!processingPackIds.isEmpty()) {
            dbCollection.update(
                    directQueryByVersion(version),
                    setFieldForMatchingPacks(ProcessingPackRecord.FIELD_ENABLED, true),
                    filterPacks(ProcessingPackRecord.FIELD_PACK_ID, processingPackIds));
        }
        
        if(!spotlightPackIds.isEmpty()) {
            // Spotlight packs use the literal keys enabled and pack_id, which match the JSON names
            // on SpotlightPackRecord.
            dbCollection.update(
                    directQueryByVersion(version),
                    setFieldForMatchingSpotlightPacks("enabled", true),
                    filterPacks("pack_id", spotlightPackIds));
        }
    }

    /**
     * Built as a BasicDBObject because the raw collection's update takes DBObject arguments, not
     * DBQuery.
     */
    private DBObject directQueryByVersion(String version) {
        return new BasicDBObject(BundleRecord.FIELD_VERSION, version);
    }

    private DBObject setFieldForMatchingPacks(String fieldName, Object value) {
        return new BasicDBObject("$set", new BasicDBObject(BundleRecord.FIELD_PROCESSING_PACKS + ".$[element]." + fieldName, value));
    }

    private DBObject setFieldForMatchingSpotlightPacks(String fieldName, Object value) {
        return new BasicDBObject("$set", new BasicDBObject(SPOTLIGHT_PACKS_ELEMENT + fieldName, value));
    }

    /**
     * Builds the arrayFilters option. For example, ids {a, b} give {element.pack_id: {$in: [a,
     * b]}}, which binds the element name used in the $set path.
     */
    private <T> DBCollectionUpdateOptions filterPacks(String fieldName, Set<T> values) {
        return new DBCollectionUpdateOptions()
                .arrayFilters(ImmutableList.of(new BasicDBObject("element." + fieldName, new BasicDBObject("$in", values))));
    }

    @Override
    public void markPacksAsDisabled(String version, Set<String> processingPackIds, Set<String> spotlightPackIds) {
      if(!processingPackIds.isEmpty()) {
        dbCollection.update(
            directQueryByVersion(version),
            setFieldForMatchingPacks(ProcessingPackRecord.FIELD_ENABLED, false),
            filterPacks(ProcessingPackRecord.FIELD_PACK_ID, processingPackIds));
      }

      if(!spotlightPackIds.isEmpty()) {
        // Disabling a spotlight pack also sets its content_pack_id to null in the same $set.
        final DBObject updateFields = new BasicDBObject(SPOTLIGHT_PACKS_ELEMENT + "content_pack_id", null)
            .append(SPOTLIGHT_PACKS_ELEMENT + "enabled", false);

        final DBObject spotlightPackUpdate = new BasicDBObject("$set", updateFields);

        dbCollection.update(
            directQueryByVersion(version),
            spotlightPackUpdate,
            filterPacks("pack_id", spotlightPackIds));
      }
    }

    @Override
    public void setContentPackIdForSpotlightPack(String version, String spotlightPackId, String contentPackId) {
        // Filters on a one-element id set, so every spotlight entry of that version whose pack_id
        // equals spotlightPackId receives the content pack id.
        dbCollection.update(
                directQueryByVersion(version),
                setFieldForMatchingSpotlightPacks("content_pack_id", contentPackId),
                filterPacks("pack_id", Collections.singleton(spotlightPackId)));
    }

    @Override
    public void markIndexUpdateAsExecuted(String bundleVersion, String indexUpdateId) {
        // addToSet adds the id only when it is absent, so repeated calls leave a single copy, and
        // it creates the set when the field is missing.
        jacksonDBCollection.update(queryByVersion(bundleVersion), DBUpdate.addToSet(BundleRecord.FIELD_EXECUTED_INDEX_UPDATES, indexUpdateId));
    }

    @Override
    public long countBundlesByVersion(String version) {
        return jacksonDBCollection.getCount(queryByVersion(version));
    }

    @Override
    public long countTotalBundles() {
        // Counts every document in the collection, with no filter.
        return jacksonDBCollection.getCount();
    }
}
