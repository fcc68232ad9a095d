/*
 * Stores teams in the MongoDB "teams" collection and answers membership, role, paging and
 * auth-service sync queries on them, building on the paging base class through its mapped
 * collection `db`. Local teams and SYNCED teams share the collection; synced ones are keyed by
 * auth_service_id plus auth_service_uid. Membership changes go through one atomic find-and-modify
 * that returns the updated team. Deleting a team, singly or in a synced batch, also deletes the
 * grants held by that team's GRN, so the grant service must be available to the deletes.
 */
package org.zennoren.plugins.security.teams;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Streams;
import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;

import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.zennoren.grn.GRNRegistry;
import org.zennoren.grn.GRNTypes;
import org.zennoren.plugins.security.teams.TeamDTO.Type;
import org.zennoren.security.DBGrantService;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQuery;
import org.mongojack.DBCursor;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.mongojack.DBUpdate;

import static com.google.common.base.Preconditions.checkArgument;
import static java.util.Objects.requireNonNull;

public class TeamsService extends PaginatedDbService<TeamDTO> {

    /**
     * One name feeds both the mapped collection set up by the base class and the raw driver
     * collection below, so both views read the same documents.
     */
    private static final String COLLECTION_NAME = "teams";
    /**
     * Raw Document view, used where only one field is projected and no mapping to TeamDTO is
     * needed.
     */
    private final MongoCollection<Document> dbCollection;

    private final DBGrantService dbGrantService;
    private final GRNRegistry grnRegistry;

    @Inject
    public TeamsService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper, DBGrantService dbGrantService, GRNRegistry grnRegistry) {
        super(mongoConnection, mapper, TeamDTO.class, COLLECTION_NAME);
        this.dbCollection = mongoConnection.getMongoDatabase().getCollection(COLLECTION_NAME);
        this.dbGrantService = dbGrantService;
        this.grnRegistry = grnRegistry;

        // Single-field indexes back lookups by name, type and auth service; the compound ones
        // follow.
        db.createIndex(new BasicDBObject("name", 1));
        db.createIndex(new BasicDBObject("type", 1));
        db.createIndex(new BasicDBObject("auth_service_id", 1));
        // Mongo rejects a second team with the same name under the same auth_service_id, so save
        // throws on such a duplicate.
        db.createIndex(new BasicDBObject("name", 1).append("auth_service_id", 1), new BasicDBObject("unique", true));
        // Matches the type + auth_service_id + auth_service_uid equality filters used by the
        // synced-team queries below.
        db.createIndex(new BasicDBObject("type", 1).append("auth_service_id", 1).append("auth_service_uid", 1));
    }

    public long count() {
        return db.count();
    }

    @Override
    public TeamDTO save(TeamDTO newTeam) {
        // An update of a stored team keeps its stored type and auth service link, so a client
        // cannot turn a local team into a synced one or relink it.
        if (newTeam.id() != null) {
            var optionalExistingTeam = get(newTeam.id());
            if (optionalExistingTeam.isPresent()) {
                var existingTeam = optionalExistingTeam.get();
                return super.save(
                        newTeam
                                .toBuilder()
                                // don't let these fields be overwritten
                                .type(existingTeam.type())
                                .authServiceId(existingTeam.authServiceId().orElse(null))
                                .authServiceUid(existingTeam.authServiceUid().orElse(null))
                                .build()
                );
            }
        }

        // Reached for teams without an id and for ids with no stored team; those are saved exactly
        // as given.
        return super.save(newTeam);
    }

    /**
     * DBQuery.all on the users array matches teams whose member list contains userId; the try
     * block closes the stream and its cursor.
     */
    public Set<TeamDTO> getForUser(String userId) {
        try (Stream<TeamDTO> teamStream = streamQuery(DBQuery.all("users", userId))) {
            return teamStream.collect(Collectors.toSet());
        }
    }

    /**
     * True only when that team exists and its users array holds userId; a wrong team id gives
     * false, not an error.
     */
    public boolean isMember(String teamId, String userId) {
        return db.findOne(DBQuery.and(DBQuery.is("_id", teamId), DBQuery.all("users", userId))) != null;
    }

    public PaginatedList<TeamDTO> findPaginated(SearchQuery searchQuery, int page, int perPage, String sortField, String order) {
        final DBQuery.Query dbQuery = searchQuery.toDBQuery();
        final DBSort.SortBuilder sortBuilder = getSortBuilder(order, sortField);

        return findPaginatedWithQueryAndSort(dbQuery, sortBuilder, page, perPage);
    }

    public PaginatedList<TeamDTO> findPaginatedForUser(SearchQuery searchQuery, int page, int perPage, String sortField, String order, String userId) {
        // all() narrows the caller's search query, so only matches that also list the user are
        // paged.
        final DBQuery.Query dbQuery = searchQuery.toDBQuery().all("users", userId);
        final DBSort.SortBuilder sortBuilder = getSortBuilder(order, sortField);

        return findPaginatedWithQueryAndSort(dbQuery, sortBuilder, page, perPage);
    }

    /**
     * The Mongo query selects teams holding the role; the predicate is handed to the base paging
     * method as an extra filter.
     */
    public PaginatedList<TeamDTO> findPaginatedForRole(SearchQuery searchQuery, Predicate<TeamDTO> filter, int page, int perPage, String sortField, String order, String roleId) {
        final DBQuery.Query dbQuery = searchQuery.toDBQuery().all("roles", roleId);
        final DBSort.SortBuilder sortBuilder = getSortBuilder(order, sortField);

        return findPaginatedWithQueryFilterAndSort(dbQuery, filter, sortBuilder, page, perPage);
    }

    public PaginatedList<TeamDTO> findPaginatedSyncedForAuthService(SearchQuery searchQuery, int page, int perPage, String sortField, String order, String authServiceId) {
        // All three conditions must hold, so only SYNCED teams of that auth service that also
        // match the search query are paged.
        final DBQuery.Query dbQuery = DBQuery.and(
                DBQuery.is("type", TeamDTO.Type.SYNCED),
                DBQuery.is("auth_service_id", Optional.of(authServiceId)),
                searchQuery.toDBQuery()
        );

        return findPaginatedWithQueryAndSort(dbQuery, getSortBuilder(order, sortField), page, perPage);
    }

    public Optional<TeamDTO> findSyncedTeam(String authServiceId, String authServiceUid) {
        var query = DBQuery.and(
                DBQuery.is("type", TeamDTO.Type.SYNCED),
                DBQuery.is("auth_service_id", Optional.of(authServiceId)),
                DBQuery.is("auth_service_uid", Optional.of(authServiceUid))
        );

        return Optional.ofNullable(db.findOne(query));
    }

    /**
     * Returns only the uid strings of one auth service's synced teams; a blank authServiceId fails
     * fast with IllegalArgumentException.
     */
    public ImmutableSet<String> findSyncedAuthServiceUids(String authServiceId) {
        checkArgument(!StringUtils.isBlank(authServiceId), "authServiceId cannot be blank");

        // Goes through the raw collection, which has no object mapper, so the enum is given by its
        // string and the id as a plain string.
        var filter = Filters.and(
                Filters.eq("type", Type.SYNCED.toString()),
                Filters.eq("auth_service_id", authServiceId)
        );
        // Projection limits each returned document to _id and auth_service_uid; a document without
        // the field yields null from getString.
        FindIterable<Document> docs = dbCollection.find(filter)
                .projection(Projections.include("auth_service_uid"));
        return StreamSupport.stream(docs.spliterator(), false)
                .map(doc -> doc.getString("auth_service_uid"))
                .collect(ImmutableSet.toImmutableSet());
    }

    public TeamDTO addMember(TeamDTO team, String userId) {
        // addToSet leaves the list unchanged if the user is already a member, so a repeat call is
        // harmless.
        return modifyMember(team, DBUpdate.addToSet("users", userId));
    }

    public TeamDTO removeMember(TeamDTO team, String userId) {
        // pull removes every occurrence of userId; removing a non-member still returns the team
        // unchanged.
        return modifyMember(team, DBUpdate.pull("users", userId));
    }

    private TeamDTO modifyMember(TeamDTO team, DBUpdate.Builder update) {
        requireNonNull(team, "team cannot be  null");
        checkArgument(!StringUtils.isBlank(team.id()), "team ID cannot be blank");

        // Arguments: match by _id, no field limit, no sort, no removal, apply update, return the
        // updated document, no upsert; so null means no team has that id.
        TeamDTO modifiedTeam = db.findAndModify(DBQuery.is("_id", team.id()), null, null, false, update, true, false);
        if (modifiedTeam == null) {
            throw new IllegalStateException("Couldn't find team <" + team.id() + ">, this shouldn't happen");
        }
        return modifiedTeam;
    }

    public Optional<TeamDTO> updateTeamNameAndDescription(TeamDTO team, String newName, String newDescription) {
        checkArgument(!StringUtils.isBlank(team.id()), "team ID cannot be blank");
        checkArgument(newDescription != null, "description cannot be null");

        // An unchanged name and description skip the database write and return the caller's
        // object.
        if (team.name().equals(newName) && team.description().equals(newDescription)) {
            return Optional.of(team); //Nothing to update
        }

        // Empty when no team has that id, since the update neither upserts nor throws.
        return Optional.ofNullable(db.findAndModify(DBQuery.is("_id", team.id()), null, null, false,
                                               DBUpdate.set("name", newName).set("description", newDescription),
                                               true, false));
    }

    @Override
    public int delete(String id) {
        // Grants are deleted after the team document, with the id passed in, whatever count the
        // base delete returns.
        var deleted = super.delete(id);
        deleteGrantsforTeams(ImmutableSet.of(id));
        return deleted;
    }

    public void deleteSyncedTeamsByAuthServiceUid(String authServiceId, Set<String> teamsToDelete) {
        checkArgument(!StringUtils.isBlank(authServiceId), "authServiceId cannot be blank");

        if (!teamsToDelete.isEmpty()) {
            var query = DBQuery.and(
                    DBQuery.is("type", Type.SYNCED),
                    DBQuery.is("auth_service_id", Optional.of(authServiceId)),
                    DBQuery.in("auth_service_uid", teamsToDelete)
            );
            // The matching ids are read before removal because the grants to delete are keyed by
            // team id, which the remove call does not return.
            var teamDTOS = db.find(query);
            final Set<String> deletedTeamIds = Streams.stream(teamDTOS.iterator())
                    .map(TeamDTO::id)
                    .collect(Collectors.toSet());
            db.remove(query);
            // Only the ids found by the query get their grants deleted, so uids with no stored
            // team are skipped.
            deleteGrantsforTeams(deletedTeamIds);
        }
    }

    private void deleteGrantsforTeams(Set<String> teamIds) {
        // Each team id becomes a TEAM GRN, and every grant whose grantee is that GRN is deleted.
        teamIds.stream()
                .map(id -> grnRegistry.newGRN(GRNTypes.TEAM, id))
                .forEach(dbGrantService::deleteForGrantee);
    }

    public ImmutableSet<TeamDTO> findSyncedTeamsByAuthServiceUid(String authServiceId, Set<String> authServiceUids) {
        checkArgument(!StringUtils.isBlank(authServiceId), "authServiceId cannot be blank");

        // An empty uid set returns early, avoiding a query with an empty $in list, which would
        // match nothing anyway.
        if (authServiceUids.isEmpty()) {
            return ImmutableSet.of();
        }

        var query = DBQuery.and(
                DBQuery.is("type", Type.SYNCED),
                DBQuery.is("auth_service_id", Optional.of(authServiceId)),
                DBQuery.in("auth_service_uid", authServiceUids)
        );

        // The cursor is fully copied into an immutable set before the try block closes it.
        try (DBCursor<TeamDTO> cursor = db.find(query)) {
            return asImmutableSet(cursor);
        }
    }

    private ImmutableSet<TeamDTO> asImmutableSet(Iterator<? extends TeamDTO> cursor) {
        return ImmutableSet.<TeamDTO>copyOf(cursor);
    }
}
