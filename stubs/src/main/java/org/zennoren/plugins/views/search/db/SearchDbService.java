// Stand-in for the host views' search store over the "searches" collection: a loaded search's filters go
// through the registered SearchFiltersReFetcher, when a plugin registers one.
package org.zennoren.plugins.views.search.db;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Optional;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.mongojack.JacksonDBCollection;
import org.zennoren.plugins.views.search.Search;
import org.zennoren.plugins.views.search.searchfilters.db.SearchFiltersReFetcher;

public class SearchDbService {
    private final JacksonDBCollection<Search, ObjectId> db;
    private final Optional<SearchFiltersReFetcher> reFetcher;

    @Inject
    public SearchDbService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper,
                           Optional<SearchFiltersReFetcher> reFetcher) {
        this.db = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection("searches"), Search.class, ObjectId.class, mapper.get());
        this.reFetcher = reFetcher;
    }

    public Optional<Search> get(String id) {
        return Optional.ofNullable(db.findOneById(new ObjectId(id))).map(this::reFetchFilters);
    }

    public Search save(Search search) {
        return db.save(search).getSavedObject();
    }

    private Search reFetchFilters(Search search) {
        return reFetcher.filter(SearchFiltersReFetcher::turnedOn)
                .map(f -> search.toBuilder().queries(search.queries().stream()
                        .map(q -> q.toBuilder().filters(f.reFetch(q.filters())).build())
                        .collect(ImmutableSet.toImmutableSet())).build())
                .orElse(search);
    }
}
