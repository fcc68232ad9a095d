// Stand-in for the host views' search filter as used in a query or widget: inline, or a reference to a stored filter.
package org.zennoren.plugins.views.search.searchfilters.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = InlineQueryStringSearchFilter.class, name = "inlineQueryString"),
        @JsonSubTypes.Type(value = ReferencedQueryStringSearchFilter.class, name = "referenced")
})
public interface UsedSearchFilter {
    @JsonProperty("negation")
    boolean negation();

    @JsonProperty("disabled")
    boolean disabled();
}
