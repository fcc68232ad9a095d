/*
 * Common read view of a place where a search filter is used: id, type, title and an optional
 * owner. The constants name the JSON properties and the Mongo _id key. asViewLike adapts any usage
 * to ViewLike so it can be passed to code that expects a view.
 */
package org.zennoren.plugins.searchfilters.model.usage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.zennoren.plugins.views.search.views.ViewDTO;
import org.zennoren.plugins.views.search.views.ViewLike;

public interface SearchFilterUsage {
    String ID_MONGO_FIELD = "_id";
    String ID_DOCUMENT_FIELD = "id";
    String TYPE_FIELD = "type";
    String TITLE_FIELD = "title";
    String OWNER_FIELD = "owner";
    String CAPABILITY_FIELD = "capability";

    @JsonProperty(ID_DOCUMENT_FIELD)
    String id();

    @JsonProperty(TYPE_FIELD)
    SearchFilterUsageType type();

    @JsonProperty(OWNER_FIELD)
    @Nullable
    String owner();

    @JsonProperty(TITLE_FIELD)
    String title();

    /**
     * Left out of JSON. The adapter asks this object for id and type on each call rather than
     * holding its own copies.
     */
    @JsonIgnore
    default ViewLike asViewLike() {
        return new ViewLike() {
            @Override
            public String id() {
                return SearchFilterUsage.this.id();
            }

            @Override
            public ViewDTO.Type type() {
                return SearchFilterUsage.this.type().asViewType();
            }
        };
    }
}
