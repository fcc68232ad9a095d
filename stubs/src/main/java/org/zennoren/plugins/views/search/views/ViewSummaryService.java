// Stand-in for the host views' summary search over the "views" collection: only the members this project calls.
package org.zennoren.plugins.views.search.views;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedList;
import org.zennoren.plugins.views.search.permissions.SearchUser;

public class ViewSummaryService {
    private final MongoCollection<Document> views;

    @Inject
    public ViewSummaryService(MongoConnection mongoConnection) {
        this.views = mongoConnection.getMongoDatabase().getCollection("views");
    }

    /** The views of this type matching the query that pass the filter, sorted, one page (page counts from 1). */
    public PaginatedList<ViewSummaryDTO> searchPaginatedByType(SearchUser searchUser, ViewDTO.Type type, Bson query,
                                                              Predicate<ViewSummaryDTO> filter, String order, String sortField,
                                                              int page, int perPage) {
        final List<ViewSummaryDTO> matching = new ArrayList<>();
        views.find(Filters.and(Filters.eq("type", type.name()), query))
                .sort("desc".equalsIgnoreCase(order) ? Sorts.descending(sortField) : Sorts.ascending(sortField))
                .forEach(d -> {
                    final ViewSummaryDTO view = new ViewSummaryDTO(d.getObjectId("_id").toHexString(), type, d.getString("title"));
                    if (filter.test(view)) {
                        matching.add(view);
                    }
                });
        final int from = Math.min(matching.size(), Math.max(0, (page - 1) * perPage));
        final int to = perPage > 0 ? Math.min(matching.size(), from + perPage) : matching.size();
        return new PaginatedList<>(matching.subList(from, to), matching.size(), page, perPage);
    }
}
