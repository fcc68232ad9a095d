package org.zennoren.plugins.searchfilters.db.input;

import com.mongodb.BasicDBObject;

import javax.annotation.Nullable;

import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageType;

/**
 * What to count usages of: the filter, an optional query on the views, an optional view type.
 */
public record UsageSummaryRequestInput(String searchFilterId,
                                       @Nullable BasicDBObject mongoQuery,
                                       @Nullable SearchFilterUsageType viewType,
                                       UsageSummaryType usageSummaryType) {
    public static UsageSummaryRequestInput create(String searchFilterId, BasicDBObject mongoQuery,
                                                  SearchFilterUsageType viewType, UsageSummaryType usageSummaryType) {
        return new UsageSummaryRequestInput(searchFilterId, mongoQuery, viewType, usageSummaryType);
    }
}
