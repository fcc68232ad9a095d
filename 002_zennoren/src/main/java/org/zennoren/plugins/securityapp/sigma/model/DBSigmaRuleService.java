/*
 * Stores rules in the MongoDB collection "sigma_rules" through the inherited PaginatedDbService,
 * whose db handle every method here uses. The last run time, the linked event definition and the
 * rule text are changed by in-place updates by id, not by saving a whole document. Listing runs
 * from allFiltered through getSigmaRuleDtoPaginatedList, which builds a Mongo query in
 * getSearchQuery and hands it, the optional predicate and the sort to the base class for paging.
 * The stream helpers find or detach rules by one stream id.
 */
package org.zennoren.plugins.securityapp.sigma.model;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.zennoren.plugins.securityapp.sigma.SigmaRule;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQuery;
import org.graylog2.search.SearchQueryField;
import org.graylog2.search.SearchQueryOperators;
import org.graylog2.search.SearchQueryParser;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.mongojack.DBUpdate;

public class DBSigmaRuleService extends PaginatedDbService<SigmaRuleDto> {
    public static final String COLLECTION_NAME = "sigma_rules";
    /**
     * Prefix for dotted paths into the embedded parsed rule, so RULE_TITLE reads
     * "parsed_rule.title".
     */
    public static final String PARSED_RULE = SigmaRuleDto.PARSED_RULE + ".";
    public static final String RULE_ID = PARSED_RULE + "id";
    public static final String RULE_TITLE = PARSED_RULE + "title";
    public static final String RULE_LEVEL = PARSED_RULE + "level";
    public static final String RULE_STATUS = PARSED_RULE + "status";
    public static final String RULE_LAST_RUN = SigmaRuleDto.LAST_RUN;
    public static final String RULE_LAST_UPDATE = SigmaRuleDto.UPDATED_AT;
    public static final String RULE_ENABLED = SigmaRuleDto.ENABLED;

    private static final ImmutableMap<String, SearchQueryField> ALLOWED_FIELDS = ImmutableMap.<String, SearchQueryField>builder()
            .put("id", SearchQueryField.create("id"))
            .put("title", SearchQueryField.create(RULE_TITLE))
            .put("level", SearchQueryField.create(RULE_LEVEL))
            .put("status", SearchQueryField.create(RULE_STATUS))
            .put(RULE_LAST_RUN, SearchQueryField.create(RULE_LAST_RUN, SearchQueryField.Type.DATE))
            .put(RULE_LAST_UPDATE, SearchQueryField.create(RULE_LAST_UPDATE, SearchQueryField.Type.DATE))
            .put(RULE_ENABLED, SearchQueryField.create(RULE_ENABLED))
            .build();

    /**
     * Bare terms without a field prefix search the title.
     */
    private final SearchQueryParser searchQueryParser = new SearchQueryParser(RULE_TITLE, ALLOWED_FIELDS);

    @Inject
    public DBSigmaRuleService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, SigmaRuleDto.class, COLLECTION_NAME);
    }

    public void setLastRun(String id) {
        // Sets last_run to this JVM's current time in UTC; new ObjectId throws
        // IllegalArgumentException if id is not a valid ObjectId hex string.
        db.updateById(new ObjectId(id), new DBUpdate.Builder().set(SigmaRuleDto.LAST_RUN, DateTime.now(DateTimeZone.UTC)));
    }

    public void setEventDefinitionId(String id, String eventDefinitionId) {
        // Stores the event definition id as a BSON ObjectId, matching the @ObjectId mapping of
        // that field on the DTO, so both ids must be valid ObjectId strings.
        db.updateById(new ObjectId(id), new DBUpdate.Builder().set(SigmaRuleDto.EVENT_DEFINITION_ID, new ObjectId(eventDefinitionId)));
    }

    public PaginatedList<SigmaRuleDto> allFiltered(String query, int page, int perPage, String order, String sortByField, Predicate<SigmaRuleDto> filter) {
        final DBSort.SortBuilder sortBuilder = getSortBuilder(order, sortByField);
        return getSigmaRuleDtoPaginatedList(query, filter, page, perPage, sortBuilder);
    }

    public Stream<SigmaRuleDto> stream(DBQuery.Query query) {
        return streamQuery(query);
    }

    /**
     * Leaves created_at, enabled, streams and the timing fields untouched; updatedAt comes from
     * the caller rather than from the clock.
     */
    public void updateRuleSource(String id, SigmaRule rule, String ruleSource, DateTime updatedAt) {
        // Update parsed_rule, source and updated_at in a single operation
        db.updateById(new ObjectId(id), new DBUpdate.Builder()
                .set(SigmaRuleDto.PARSED_RULE, rule)
                .set(SigmaRuleDto.RULE_SOURCE, ruleSource)
                .set(SigmaRuleDto.UPDATED_AT, updatedAt));

    }

    public List<SigmaRuleDto> getWithStream(String streamId) {
        // An $in with one value matches every rule whose streams array contains streamId.
        return db.find(DBQuery.in(SigmaRuleDto.FIELD_STREAMS, streamId)).toArray();
    }

    public void removeStreamFromAll(String streamId) {
        // Pulls streamId out of the streams array of every rule that has it, in one multi-document
        // update.
        db.updateMulti(DBQuery.in(SigmaRuleDto.FIELD_STREAMS, streamId), DBUpdate.pull(SigmaRuleDto.FIELD_STREAMS, streamId));
    }

    private PaginatedList<SigmaRuleDto> getSigmaRuleDtoPaginatedList(String query, Predicate<SigmaRuleDto> filter,
                                                                     int page, int perPage, DBSort.SortBuilder sort) {
        final DBQuery.Query searchQuery = getSearchQuery(query);
        // Without a sort, rules are listed by title in ascending order.
        final DBSort.SortBuilder effectiveSort = sort == null ? getSortBuilder("asc", RULE_TITLE) : sort;
        // A null predicate uses plain query-and-sort paging; otherwise the predicate goes to the
        // base class together with the query.
        if (filter == null) {
            return findPaginatedWithQueryAndSort(searchQuery, effectiveSort, page, perPage);
        } else {
            return findPaginatedWithQueryFilterAndSort(searchQuery, filter, effectiveSort, page, perPage);
        }
    }

    private DBQuery.Query getSearchQuery(String query) {
        final SearchQuery searchQuery = searchQueryParser.parse(query);
        final Map<String, Collection<SearchQueryParser.FieldValue>> queryMap = searchQuery.getQueryMap().asMap();

        // A query string with no recognized terms yields an empty query, which matches all rules.
        if (queryMap.isEmpty()) {
            return DBQuery.empty();
        }
        final List<DBQuery.Query> dbQueries = new ArrayList<>();

        // Values for the same field are ORed and the per-field clauses are ANDed, so "title:foo
        // title:bar enabled:true" means (title matches foo or bar) and enabled is true.
        for (Map.Entry<String, Collection<SearchQueryParser.FieldValue>> entry : queryMap.entrySet()) {
            final List<DBQuery.Query> queries = new ArrayList<>();
            switch (entry.getKey()) {
                // A name that is not a Level constant makes valueOf throw
                // IllegalArgumentException; for example, "level:x" looks up "X".
                case RULE_LEVEL:
                    // Convert string value to the Level enum; only the default operator is supported for this field
                    queries.add(DBQuery.or(entry.getValue().stream()
                            .map(v -> SearchQueryParser.DEFAULT_OPERATOR.buildQuery(entry.getKey(), SigmaRule.Level.valueOf(((String) v.getValue()).toUpperCase(Locale.ROOT))))
                            .toArray(DBQuery.Query[]::new)));
                    break;
                case RULE_STATUS:
                    queries.add(DBQuery.or(entry.getValue().stream()
                            .map(v -> SearchQueryParser.DEFAULT_OPERATOR.buildQuery(entry.getKey(), SigmaRule.Status.valueOf(((String) v.getValue()).toUpperCase(Locale.ROOT))))
                            .toArray(DBQuery.Query[]::new)));
                    break;
                case RULE_ENABLED:
                    // parseBoolean yields true only for "true", ignoring case, so any other text,
                    // such as "yes", searches for false.
                    queries.add(DBQuery.or(entry.getValue().stream()
                            .map(v -> SearchQueryParser.DEFAULT_OPERATOR.buildQuery(entry.getKey(), Boolean.parseBoolean((String) v.getValue())))
                            .toArray(DBQuery.Query[]::new)));
                    break;
                case RULE_LAST_RUN:
                case RULE_LAST_UPDATE:
                    // Supports a list of times which we interpret as a range (2 => from / to) or single time
                    List<DateTime> updatedAt = new ArrayList<>(entry.getValue().stream().map(v -> (DateTime) v.getValue()).sorted().toList());
                    // if the list contain a single value search for day exact search
                    // because we lack minutes / seconds in the search
                    if (updatedAt.size() == 1) {
                        // One day D becomes the half-open range [D, D+1 day), which covers that
                        // whole day.
                        updatedAt.add(updatedAt.get(0).plusDays(1));
                    } else if (updatedAt.size() == 2) {
                        // if we have a range, the second value has to be incremented, too,
                        // as we lack minutes/second in the search input
                        final DateTime end = updatedAt.remove(1);
                        // Two days A and B become [A, B+1 day), so day B is included; with three
                        // or more values nothing is moved and the two earliest bound the range.
                        updatedAt.add(end.plusDays(1));
                    }
                    queries.add(DBQuery.and(
                            SearchQueryOperators.GREATER_EQUALS.buildQuery(entry.getKey(), updatedAt.get(0)),
                            SearchQueryOperators.LESS.buildQuery(entry.getKey(), updatedAt.get(1))));
                    break;
                default:
                    // Other allowed fields, such as title and id, apply the parser's default
                    // string operator to each raw value.
                    queries.add(DBQuery.or(entry.getValue().stream()
                            .map(v -> SearchQueryParser.DEFAULT_STRING_OPERATOR.buildQuery(entry.getKey(), v.getValue()))
                            .toArray(DBQuery.Query[]::new)));
                    break;
            }
            dbQueries.add(DBQuery.and(queries.toArray(new DBQuery.Query[0])));
        }

        return DBQuery.and(dbQueries.toArray(new DBQuery.Query[0]));
    }


}
