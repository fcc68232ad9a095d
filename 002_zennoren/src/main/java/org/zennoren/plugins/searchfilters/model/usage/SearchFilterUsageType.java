/*
 * Kinds of places a search filter is used, each tied to a view type. DASHBOARD and
 * DASHBOARD_WIDGET both map to the dashboard type, so asViewType cannot tell them apart.
 */
package org.zennoren.plugins.searchfilters.model.usage;

import org.zennoren.plugins.views.search.views.ViewDTO;

public enum SearchFilterUsageType {
    SEARCH(ViewDTO.Type.SEARCH),
    DASHBOARD(ViewDTO.Type.DASHBOARD),
    DASHBOARD_WIDGET(ViewDTO.Type.DASHBOARD);

    private final ViewDTO.Type viewType;

    SearchFilterUsageType(ViewDTO.Type viewType) {
        this.viewType = viewType;
    }

    public ViewDTO.Type asViewType() {
        return this.viewType;
    }
}
