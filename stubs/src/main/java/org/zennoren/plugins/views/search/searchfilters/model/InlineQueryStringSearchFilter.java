// Stand-in for the host views' query-string filter held inline in a query or widget.
package org.zennoren.plugins.views.search.searchfilters.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
public record InlineQueryStringSearchFilter(@JsonProperty("title") @Nullable String title,
                                            @JsonProperty("description") @Nullable String description,
                                            @JsonProperty("queryString") String queryString,
                                            @JsonProperty("negation") boolean negation,
                                            @JsonProperty("disabled") boolean disabled) implements UsedSearchFilter {
}
