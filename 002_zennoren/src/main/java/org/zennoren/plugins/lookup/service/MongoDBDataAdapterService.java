/*
 * Stores lookup-table entries for MongoDB data adapters in one collection, each document tied to
 * an adapter by data_adapter_id and found within it by key or by _id. Writes whose entry carries
 * both a ttl and a ttlUnit get an absolute expire_after timestamp computed from the current UTC
 * time, and a TTL index lets MongoDB delete the document once that time has passed. Value lists
 * are changed in place with array update operators, while whole-entry writes replace the stored
 * document. The service also listens for adapter-deletion events on the EventBus and removes all
 * entries of each deleted adapter.
 */
package org.zennoren.plugins.lookup.service;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.net.InetAddresses;
import com.mongodb.BasicDBObject;
import com.mongodb.BasicDBObjectBuilder;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.validation.constraints.NotBlank;

import org.zennoren.plugins.lookup.dto.MongoDBDataAdapterEntry;
import org.zennoren.plugins.lookup.dto.MongoDBDataAdapterStats;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.MongoDBUpsertRetryer;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.lookup.events.DataAdaptersDeleted;
import org.graylog2.search.SearchQuery;
import org.graylog2.shared.utilities.StringUtils;
import org.graylog2.utilities.IpSubnet;
import org.graylog2.utilities.ReservedIpChecker;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.mongojack.DBUpdate;

public class MongoDBDataAdapterService extends PaginatedDbService<MongoDBDataAdapterEntry> {

    private static final String COLLECTION_NAME = "lut_mongodb_data_adapter";

    @Inject
    public MongoDBDataAdapterService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper, EventBus eventBus) {
        super(mongoConnection, mapper, MongoDBDataAdapterEntry.class, COLLECTION_NAME);

        // Plain index on the adapter id, which backs the per-adapter scans, counts and bulk
        // removals below.
        db.createIndex(DBSort.asc("data_adapter_id"));
        // Unique compound index: an adapter can hold each key at most once, so a second document
        // with the same adapter id and key fails with a duplicate-key error, and key-based lookups
        // match at most one document.
        db.createIndex(BasicDBObjectBuilder
                        .start()
                        .add("data_adapter_id", 1)
                        .add("key", 1)
                .get(),
                new BasicDBObject("unique", true));
        // TTL index with expireAfterSeconds of 0 (zero hours in seconds): MongoDB's background
        // monitor removes a document once its expire_after date is in the past, and documents
        // without that field are not expired.
        db.createIndex(new BasicDBObject("expire_after", 1),
                new BasicDBObject("expireAfterSeconds", TimeUnit.HOURS.toSeconds(0)));

        // Registers handleAdapterDelete to receive DataAdaptersDeleted events posted on this bus.
        eventBus.register(this);
    }

    /**
     * Adds the adapter id as an extra condition on the parsed search query, so results are limited
     * to this adapter's entries; sorting and paging come from base-class helpers.
     */
    public PaginatedList<MongoDBDataAdapterEntry> searchPaginated(SearchQuery query, String dataAdapterId, String order, String sortField, int page, int perPage) {

        DBQuery.Query dbQuery = query
                .toDBQuery()
                .and(DBQuery.is("data_adapter_id", dataAdapterId));
        final DBSort.SortBuilder sortBuilder = getSortBuilder(order, sortField);
        return findPaginatedWithQueryAndSort(dbQuery, sortBuilder, page, perPage);
    }

    /**
     * A miss yields an empty Optional rather than null.
     */
    public Optional<MongoDBDataAdapterEntry> getByAdapterIdAndKey(String adapterId, String key) {
        final MongoDBDataAdapterEntry entry = db.findOne(
                DBQuery.and(
                        DBQuery.is("data_adapter_id", adapterId),
                        DBQuery.is("key", key)
                )
        );
        return Optional.ofNullable(entry);
    }

    public Optional<MongoDBDataAdapterEntry> getByAdapterIdAndEntryId(String adapterId, String entryId) {
        final MongoDBDataAdapterEntry entry = db.findOne(
                DBQuery.and(
                        DBQuery.is("data_adapter_id", adapterId),
                        DBQuery.is("_id", entryId)
                )
        );
        return Optional.ofNullable(entry);
    }

    /**
     * Removing an id that doesn't match is a silent no-op, since the write result is not checked.
     */
    public void deleteByAdapterIdAndEntryId(String adapterId, String entryId) {
        db.remove(
                DBQuery.and(
                        DBQuery.is("data_adapter_id", adapterId),
                        DBQuery.is("_id", entryId)
                )
        );
    }

    public void deleteAllByAdapterId(String adapterId) {
        db.remove(DBQuery.is("data_adapter_id", adapterId));
    }

    public void deleteByAdapterIdAndKey(String adapterId, String key) {
        db.remove(
                DBQuery.and(
                        DBQuery.is("data_adapter_id", adapterId),
                        DBQuery.is("key", key)
                )
        );
    }

    /**
     * Loads every entry of the adapter into memory at once, without paging.
     */
    public List<MongoDBDataAdapterEntry> getEntriesForAdapterId(String adapterId) {
        return db.find(
                DBQuery.is("data_adapter_id", adapterId))
                .toArray();
    }

    /**
     * expire_after is only stamped when both ttl and ttlUnit are set; otherwise the entry is saved
     * as given.
     */
    public MongoDBDataAdapterEntry saveWithTtl(MongoDBDataAdapterEntry entry) {
        MongoDBDataAdapterEntry entryWithTtl = addExpireAfter(entry);
        return super.save(entryWithTtl);
    }

    /**
     * Throws IllegalArgumentException when the key doesn't exist, so this never creates entries.
     * The TTL is stored in seconds: with ttlSec 3600 the entry expires one hour from now. ttlSec
     * must not be null, because computing the expiry unboxes it.
     */
    public MongoDBDataAdapterEntry assignTtl(String adapterId, String key, Long ttlSec) {
        final Optional<MongoDBDataAdapterEntry> entry = getByAdapterIdAndKey(adapterId, key);
        if (entry.isEmpty()) {
            throw new IllegalArgumentException("Couldn't find entry for key <" + key + "> in data adapter <" + adapterId + ">");
        }
        final MongoDBDataAdapterEntry entryWithTtl = entry.get()
                .toBuilder()
                .ttl(ttlSec)
                .ttlUnit(TimeUnit.SECONDS)
                .expireAfter(
                        getExpireAfter(ttlSec, TimeUnit.SECONDS)
                )
                .build();
        // updateKey runs addExpireAfter again and recomputes expire_after from a new current time;
        // that second value is the one stored.
        return updateKey(adapterId, key, entryWithTtl);
    }

    /**
     * Replaces the document matching both the adapter id and the _id with the given entry,
     * refreshing expire_after when the entry has a TTL. No match raises IllegalArgumentException,
     * and the entry is then re-read so the caller gets what was stored.
     */
    public MongoDBDataAdapterEntry update(@NotBlank String adapterId, @NotBlank String entryId, MongoDBDataAdapterEntry entry) {
        MongoDBDataAdapterEntry entryWithTtl = addExpireAfter(entry);
        final DBQuery.Query query = DBQuery.and(
                DBQuery.is("data_adapter_id", adapterId),
                DBQuery.is("_id", entryId));
        if (db.update(query, entryWithTtl).getN() == 0) {
            throw new IllegalArgumentException("Couldn't update entry <" + entryId + "> for data adapter <" + adapterId + ">. Entry not found.");
        }
        return getByAdapterIdAndEntryId(adapterId, entryId).orElseThrow(() -> new IllegalStateException("Couldn't find entry <" + entryId + "> for data adapter <" + adapterId + ">"));
    }

    /**
     * Replaces the document for this adapter and key, or creates it if absent. In the
     * findAndModify arguments, the nulls mean no field projection and no sort, false means update
     * rather than remove, and the two trues ask for the modified document back and for an upsert.
     * The call runs inside MongoDBUpsertRetryer.run.
     */
    public MongoDBDataAdapterEntry updateKey(String adapterId, String key, MongoDBDataAdapterEntry entry) {
        MongoDBDataAdapterEntry entryWithTtl = addExpireAfter(entry);
        final DBQuery.Query query = DBQuery.and(
                DBQuery.is("data_adapter_id", adapterId),
                DBQuery.is("key", key));
        return MongoDBUpsertRetryer.run(
                () -> db.findAndModify(
                        query,
                        null,
                        null,
                        false,
                        entryWithTtl,
                        true,
                        true
                )
        );
    }

    /**
     * Upserts: a missing key gets a new document holding the adapter id, the key and the given
     * values.
     */
    public MongoDBDataAdapterEntry addValuesToKey(String adapterId, String key, List<String> values, boolean keepDuplicates) {
        final DBQuery.Query query = DBQuery.and(
                DBQuery.is("data_adapter_id", adapterId),
                DBQuery.is("key", key)
        );
        DBUpdate.Builder update;
        // With keepDuplicates, pushAll appends every value even if it is already present, so [a]
        // plus [a, b] gives [a, a, b]; otherwise addToSet adds only values not yet in the array,
        // giving [a, b].
        if(keepDuplicates) {
            update = DBUpdate.pushAll("values", values);
        } else {
            update = DBUpdate.addToSet("values", values);
        }
        final MongoDBDataAdapterEntry upsertedEntry = MongoDBUpsertRetryer.run(
                () -> db.findAndModify(
                        query,
                        null,
                        null,
                        false,
                        update,
                        true,
                        true
                )
        );
        if (upsertedEntry == null) {
            throw new IllegalArgumentException("Couldn't upsert values for key <" + key + "> in data adapter <" + adapterId + ">");
        }
        return upsertedEntry;
    }

    /**
     * Unlike addValuesToKey this does not upsert (the last argument is false), so a missing key
     * returns null, which is reported as IllegalArgumentException. pullAll removes every
     * occurrence of each listed value, and listed values that are not present are ignored.
     */
    public MongoDBDataAdapterEntry removeValuesFromKey(String adapterId, String key, List<String> values) {
        final DBQuery.Query query = DBQuery.and(
                DBQuery.is("data_adapter_id", adapterId),
                DBQuery.is("key", key));
        final MongoDBDataAdapterEntry upsertedEntry = db.findAndModify(
                query,
                null,
                null,
                false,
                DBUpdate.pullAll("values", values),
                true,
                false
        );

        if (upsertedEntry == null) {
            throw new IllegalArgumentException("Couldn't remove values for key <" + key + "> in data adapter <" + adapterId + ">");
        }
        return upsertedEntry;
    }

    /**
     * Counts the documents still stored for the adapter, so entries past their expire_after that
     * the TTL monitor hasn't deleted yet are still counted.
     */
    public MongoDBDataAdapterStats stats(String adapterId) {
        return MongoDBDataAdapterStats.builder()
                .entriesCount(db.getCount(DBQuery.is("data_adapter_id", adapterId)))
                .build();
    }

    /**
     * If either ttl field is null, the entry passes through unchanged and keeps any expire_after
     * it already carries.
     */
    private MongoDBDataAdapterEntry addExpireAfter(MongoDBDataAdapterEntry entry) {
        if (entry.ttl() != null && entry.ttlUnit() != null) {
            return entry.toBuilder()
                    .expireAfter(
                            getExpireAfter(entry.ttl(), entry.ttlUnit())
                    )
                    .build();
        } else {
            return entry;
        }
    }

    /**
     * Converts the TTL to seconds and adds it to the current UTC time; for example, ttl 2 with
     * HOURS gives now plus 7200 seconds. Math.toIntExact throws ArithmeticException when the
     * seconds exceed Integer.MAX_VALUE (about 68 years).
     */
    private DateTime getExpireAfter(Long ttl, TimeUnit timeUnit) {
        return DateTime.now(DateTimeZone.UTC).plusSeconds(Math.toIntExact(timeUnit.toSeconds(ttl)));
    }

    @Subscribe
    public void handleAdapterDelete(final DataAdaptersDeleted deleted) {
        // Issues one removal for each adapter id in the event.
        deleted.ids().forEach(this::deleteAllByAdapterId);
    }

    public boolean isValidCIDRAddress(String key, MongoDBDataAdapterEntry.Builder entryBuilder) {
        boolean isValid = true;
        final Optional<IpSubnet> optSubnet = ReservedIpChecker.stringToSubnet(key);
        if (optSubnet.isEmpty()) {
            // Not a subnet; a plain address is stored as a single-host CIDR
            try {
                InetAddress address = InetAddresses.forString(key);
                if (address instanceof Inet4Address) {
                    entryBuilder.key(StringUtils.f("%s/32", key));
                } else if (address instanceof Inet6Address) {
                    entryBuilder.key(StringUtils.f("%s/128", key));
                } else {
                    isValid = false;
                }

            } catch (IllegalArgumentException e) {
                // Reached when Guava's InetAddresses.forString rejects the key, such as a
                // hostname, because it accepts only IP literals and does no DNS lookup.
                isValid = false;
            }
        }
        return isValid;
    }
}
