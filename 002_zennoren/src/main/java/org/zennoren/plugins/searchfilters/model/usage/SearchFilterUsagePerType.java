package org.zennoren.plugins.searchfilters.model.usage;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How often a filter is used in one kind of place.
 */
public record SearchFilterUsagePerType(@JsonProperty("type") SearchFilterUsageType type,
                                       @JsonProperty("count") Integer count) {
}
