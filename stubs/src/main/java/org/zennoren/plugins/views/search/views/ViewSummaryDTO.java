// Stand-in for the host views' summary of a stored view: only the members this project calls.
package org.zennoren.plugins.views.search.views;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public record ViewSummaryDTO(@JsonProperty("id") String id,
                             @JsonProperty("type") ViewDTO.Type type,
                             @JsonProperty("title") String title) implements ViewLike {
}
