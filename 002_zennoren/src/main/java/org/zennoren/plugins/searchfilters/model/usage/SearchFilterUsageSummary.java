package org.zennoren.plugins.searchfilters.model.usage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * How often a filter is used, per kind of place.
 */
public record SearchFilterUsageSummary(@JsonProperty("usages") List<SearchFilterUsagePerType> usages) {
    @JsonIgnore
    public int countTotalUsages() {
        return usages.stream().mapToInt(SearchFilterUsagePerType::count).sum();
    }
}
