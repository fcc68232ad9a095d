/*
 * Reads and writes GitRepository documents through the paginated MongoDB base service. It offers
 * lookup by name, a whole-document save, an update of the name field alone, and a sorted page
 * listing. Search text for the listing is parsed into a MongoDB query, and an optional predicate
 * narrows the results further.
 */
package org.zennoren.plugins.securityapp.sigma.git;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQueryParser;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.mongojack.DBUpdate;

import javax.inject.Inject;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Stores cloned Sigma repositories in "sigma_git_repositories"; names are looked up exactly.
 */
public class DBGitRepositoryService extends PaginatedDbService<GitRepository> {
    public static final String COLLECTION_NAME = "sigma_git_repositories";
    /**
     * Parses the search text for allFiltered, with name as the default field and uri and branch as
     * the other accepted fields.
     */
    private final SearchQueryParser searchQueryParser = new SearchQueryParser(GitRepository.FIELD_NAME, Set.of("uri", "branch"));

    @Inject
    public DBGitRepositoryService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, GitRepository.class, COLLECTION_NAME);
    }

    public Optional<GitRepository> getByName(String name) {
        // findOne gives null when nothing matches, which becomes an empty Optional; if several
        // documents share a name, only one is returned.
        return Optional.ofNullable(db.findOne(DBQuery.is(GitRepository.FIELD_NAME, name)));
    }

    public void update(GitRepository repository) {
        // Writes the whole repository, files and directories included, rather than single fields.
        save(repository);
    }

    public void updateName(String id, String name) {
        // Sets only the name field of the document with this id; the id must be a valid ObjectId
        // hex string, or the ObjectId constructor throws IllegalArgumentException.
        db.updateById(new ObjectId(id), new DBUpdate.Builder().set(GitRepository.FIELD_NAME, name));
    }

    public PaginatedList<GitRepository> allFiltered(String query, int page, int perPage, String order, String sortField,
                                                    Predicate<GitRepository> filter) {
        // Null or blank text matches every document, so a query of "  " gives DBQuery.empty().
        final DBQuery.Query dbQuery = query == null || query.isBlank() ? DBQuery.empty() : searchQueryParser.parse(query).toDBQuery();
        // When order or sortField is null, the listing is sorted ascending by name.
        final DBSort.SortBuilder sort = getSortBuilder(order == null ? "asc" : order, sortField == null ? GitRepository.FIELD_NAME : sortField);
        // Without a predicate the plain query-and-sort pagination is used; with one, the results
        // must also pass it.
        return filter == null
                ? findPaginatedWithQueryAndSort(dbQuery, sort, page, perPage)
                : findPaginatedWithQueryFilterAndSort(dbQuery, filter, sort, page, perPage);
    }
}
