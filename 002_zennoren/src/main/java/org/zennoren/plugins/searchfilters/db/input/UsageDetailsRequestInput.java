/*
 * A plain carrier of the usage-detail query parameters. No values are validated: page and perPage
 * may be zero or negative, and sortField and order are free strings. Their meaning is left to the
 * code that runs the query.
 */
package org.zennoren.plugins.searchfilters.db.input;

import com.mongodb.BasicDBObject;

import javax.annotation.Nullable;

import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageType;

/**
 * Which page of usages to list: as UsageSummaryRequestInput, plus the page (1-based), page size and
 * sort.
 */
public record UsageDetailsRequestInput(String searchFilterId,
                                       @Nullable BasicDBObject mongoQuery,
                                       @Nullable SearchFilterUsageType viewType,
                                       UsageSummaryType usageSummaryType,
                                       int page,
                                       int perPage,
                                       String sortField,
                                       String order) {
    /**
     * Passes the arguments unchanged to the canonical constructor in the same order. mongoQuery
     * and viewType may be null, as the record components allow.
     */
    public static UsageDetailsRequestInput create(String searchFilterId, BasicDBObject mongoQuery, SearchFilterUsageType viewType,
                                                  UsageSummaryType usageSummaryType, int page, int perPage,
                                                  String sortField, String order) {
        return new UsageDetailsRequestInput(searchFilterId, mongoQuery, viewType, usageSummaryType, page, perPage, sortField, order);
    }
}
