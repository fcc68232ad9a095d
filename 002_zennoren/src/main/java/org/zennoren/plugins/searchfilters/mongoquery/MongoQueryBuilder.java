/*
 * Turns a user search string into a MongoDB filter object. Each public method picks one of two
 * SearchQueryParser instances built once in the constructor; both use title as the default field
 * and allow title, _id, type and owner. The shared private method parses the string, converts the
 * result to a DBQuery, and serializes it with the MongoJack object mapper against the given class.
 */
package org.zennoren.plugins.searchfilters.mongoquery;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.search.SearchQuery;
import org.graylog2.search.SearchQueryParser;
import org.mongojack.DBQuery;
import org.mongojack.internal.util.SerializationUtils;

@Singleton
public class MongoQueryBuilder {
    private final MongoJackObjectMapperProvider mongoJackObjectMapperProvider;
    private final SearchQueryParser searchQueryParserForReferencedViews;
    private final SearchQueryParser searchQueryParserForViews;
    public static final String DEFAULT_SEARCH_FIELD = "title";
    public static final Set<String> SEARCHABLE_FIELDS = ImmutableSet.of(DEFAULT_SEARCH_FIELD, "_id", "type", "owner");


    @Inject
    public MongoQueryBuilder(MongoJackObjectMapperProvider mongoJackObjectMapperProvider) {
        this.mongoJackObjectMapperProvider = mongoJackObjectMapperProvider;
        // Differs from the plain parser only by the extra "referencedViews." argument.
        this.searchQueryParserForReferencedViews = new SearchQueryParser(DEFAULT_SEARCH_FIELD, SEARCHABLE_FIELDS, "referencedViews.");
        this.searchQueryParserForViews = new SearchQueryParser(DEFAULT_SEARCH_FIELD, SEARCHABLE_FIELDS);
    }

    public BasicDBObject buildMongoQueryForReferencedViews(String query, final Class<?> clazz) {
        return buildMongoQueryForReferencedViews(query, clazz, true);
    }

    public BasicDBObject buildMongoQueryForViews(String query, final Class<?> clazz) {
        return buildMongoQueryForReferencedViews(query, clazz, false);
    }

    /**
     * The flag chooses which parser runs. buildMongoQueryForViews also routes through here,
     * despite this method's name, by passing false.
     */
    private BasicDBObject buildMongoQueryForReferencedViews(String query, final Class<?> clazz, final boolean useReferencedViewsFormattedField) {
        final SearchQuery search;

        if (useReferencedViewsFormattedField) {
            search = searchQueryParserForReferencedViews.parse(query);
        } else {
            search = searchQueryParserForViews.parse(query);
        }

        DBQuery.Query dbQuery = search.toDBQuery();
        // The mapper is fetched from the provider on every call. clazz gives the Java type that
        // the query values are serialized against.
        ObjectMapper objectMapper = mongoJackObjectMapperProvider.get();
        final DBObject mongoQuery = SerializationUtils.serializeQuery(objectMapper, objectMapper.constructType(clazz), dbQuery);
        // Returns null when serialization yields a DBObject that is not a BasicDBObject, so
        // callers must handle null.
        return mongoQuery instanceof BasicDBObject ? (BasicDBObject)mongoQuery : null;
    }
}
