// Stand-in for the host views' reference to a stored query-string filter, with the filter's copied fields.
package org.zennoren.plugins.views.search.searchfilters.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
public record ReferencedQueryStringSearchFilter(@JsonProperty("id") String id,
                                                @JsonProperty("title") @Nullable String title,
                                                @JsonProperty("description") @Nullable String description,
                                                @JsonProperty("queryString") @Nullable String queryString,
                                                @JsonProperty("negation") boolean negation,
                                                @JsonProperty("disabled") boolean disabled) implements ReferencedSearchFilter {
    /** The same filter held inline, so it no longer depends on the stored one. */
    public InlineQueryStringSearchFilter toInlineRepresentation() {
        return new InlineQueryStringSearchFilter(title, description, queryString, negation, disabled);
    }
}
