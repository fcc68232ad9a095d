package org.zennoren.plugins.searchfilters.db.input;

/**
 * Where usages are looked for: widgets of dashboards, or the queries of views' searches.
 */
public enum UsageSummaryType {
    DASHBOARD_WIDGETS,
    VIEWS
}
