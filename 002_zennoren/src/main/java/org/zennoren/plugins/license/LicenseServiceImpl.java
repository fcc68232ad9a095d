/*
 * Stores license tokens in the "licenses" MongoDB collection and turns them back into License
 * objects. Each document keeps the raw token next to its id, subject and dates. Every read
 * re-parses the token with JwtLicenseParser, not from the stored fields. Saving and removing also
 * post LicenseCreatedEvent or LicenseDeletedEvent on the cluster event bus, so other nodes can
 * react.
 */
package org.zennoren.plugins.license;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Streams;
import com.google.common.eventbus.EventBus;
import com.mongodb.BasicDBObject;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.types.ObjectId;
import org.zennoren.plugins.license.api.License;
import org.zennoren.plugins.license.api.LicenseService;
import org.zennoren.plugins.license.api.events.LicenseCreatedEvent;
import org.zennoren.plugins.license.api.events.LicenseDeletedEvent;
import org.zennoren.plugins.license.jwt.JwtLicenseParser;
import org.zennoren.plugins.license.mongo.LicenseDto;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.events.ClusterEventBus;
import org.mongojack.DBCursor;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.mongojack.JacksonDBCollection;
import org.mongojack.WriteResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class LicenseServiceImpl implements LicenseService {
    private static final Logger LOG = LoggerFactory.getLogger(LicenseServiceImpl.class);
    public static final String COLLECTION_NAME = "licenses";

    private final JwtLicenseParser jwtLicenseParser;
    private final JacksonDBCollection<LicenseDto, ObjectId> dbCollection;
    private final EventBus clusterEventBus;

    @Inject
    public LicenseServiceImpl(MongoJackObjectMapperProvider objectMapperProvider,
                              MongoConnection mongoConnection, ClusterEventBus clusterEventBus, JwtLicenseParser jwtLicenseParser) {
        // Wraps the raw Mongo collection with the shared MongoJack object mapper so LicenseDto
        // fields map to documents.
        this(JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection(COLLECTION_NAME), LicenseDto.class, ObjectId.class, objectMapperProvider.get()), clusterEventBus, jwtLicenseParser);
    }

    public LicenseServiceImpl(JacksonDBCollection<LicenseDto, ObjectId> dbCollection, ClusterEventBus clusterEventBus, JwtLicenseParser jwtLicenseParser) {
        this.dbCollection = Objects.requireNonNull(dbCollection);
        this.clusterEventBus = Objects.requireNonNull(clusterEventBus);
        this.jwtLicenseParser = Objects.requireNonNull(jwtLicenseParser);

        // The unique index on "id" allows at most one document per license id; it is created on
        // every construction.
        this.dbCollection.createIndex(new BasicDBObject("id", 1), new BasicDBObject("unique", true));
    }

    @Override
    public Collection<License> getLicenses() {
        ImmutableList.Builder<License> licenses = ImmutableList.builder();

        final DBCursor<LicenseDto> cursor = dbCollection.find();
        for (LicenseDto licenseDto : cursor) {
            // Any exception from the parser propagates here, unlike in getLicensesBySubject, which
            // skips unparseable tokens.
            licenses.add(jwtLicenseParser.parse(licenseDto.license()));
        }

        return licenses.build();
    }

    @Override
    public Optional<License> getLicense(String id) {
        final LicenseDto licenseDto = dbCollection.findOne(DBQuery.is("id", id));
        if (licenseDto == null) {
            return Optional.empty();
        }
        return Optional.of(jwtLicenseParser.parse(licenseDto.license()));
    }

    @Override
    public Optional<String> getToken(String id) {
        final LicenseDto licenseDto = dbCollection.findOne(DBQuery.is("id", id));
        if (licenseDto == null) {
            return Optional.empty();
        }
        // Returns the stored token string unparsed.
        return Optional.of(licenseDto.license());
    }

    @Override
    public void removeLicense(String id) {
        // Removes and returns the document in one call; the delete event is posted only if a
        // document actually existed, and it carries the parsed license.
        final LicenseDto licenseDto = dbCollection.findAndRemove(DBQuery.is("id", id));

        if (licenseDto != null) {
            final License license = jwtLicenseParser.parse(licenseDto.license());
            clusterEventBus.post(LicenseDeletedEvent.create(license));
        }
    }

    @Override
    public License parseLicense(String in) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(in), "License must not be null or empty.");

        // Validates and parses without storing anything; loadLicense below is the variant that
        // persists.
        return jwtLicenseParser.parse(in);
    }

    @Override
    public License loadLicense(String in) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(in), "License must not be null or empty.");

        // Parsing first means an invalid token fails before anything is written or any event is
        // posted.
        final License license = jwtLicenseParser.parse(in);

        final LicenseDto licenseDto = LicenseDto.create(license.id(), license.subject(), license.expirationDate(), license.issueDate(), in);
        final WriteResult<LicenseDto, ObjectId> result = dbCollection.save(licenseDto);

        LOG.debug("Saved license {} to database with id {}", licenseDto.id(), result.getSavedId());

        clusterEventBus.post(LicenseCreatedEvent.create(license));

        return license;
    }

    private List<String> validSubjects(URI subject) {
        final String string = subject.toString();
        final ImmutableList.Builder<String> builder = ImmutableList.builder();
        if (string.endsWith("/")) {
            builder.add(string.substring(0, string.lastIndexOf("/")));
            builder.add(string);
        } else {
            builder.add(string);
            builder.add(string + "/");
        }
        return builder.build();
    }

    @Override
    @Deprecated
    public Optional<License> getActiveLicense(URI subject) {
        final List<String> subjects = ImmutableList.of(validSubjects(subject), validSubjects(subject.resolve(".")))
                .stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        for (String s : subjects) {
            // Within one candidate subject, the license with the latest issued_at wins; earlier
            // candidates take priority over later ones.
            final List<LicenseDto> licenseDtos = dbCollection.find(DBQuery.is("subject", s)).sort(DBSort.desc("issued_at")).limit(1).toArray();

            if (!licenseDtos.isEmpty()) {
                return Optional.of(jwtLicenseParser.parse(licenseDtos.get(0).license()));
            }
        }

        return Optional.empty();
    }

    @Override
    public ImmutableMultimap<String, License> getLicensesBySubject() {
        final ImmutableMultimap.Builder<String, License> builder = ImmutableMultimap.builder();
        // Groups licenses by each distinct stored subject; the raw distinct values are turned into
        // string keys with String.valueOf.
        for (final Object subject : dbCollection.distinct("subject")) {
            final List<License> licenses = Streams.stream(dbCollection.find(DBQuery.is("subject", subject)).iterator())
                    .map(dto -> {
                        try {
                            return jwtLicenseParser.parse(dto.license());
                        } catch (Exception e) {
                            // A token that fails to parse is dropped from the result; it is
                            // logged, at error level, only when debug logging is on.
                            if (LOG.isDebugEnabled()) {
                                LOG.error("Unable to parse license string: {}", dto.license(), e);
                            }
                        }
                        return null;
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            licenses.forEach(license -> builder.put(String.valueOf(subject), license));
        }
        return builder.build();
    }
}
