package org.zennoren.plugins.searchfilters.db;

import org.zennoren.plugins.searchfilters.model.SearchFilter;
import org.zennoren.plugins.views.search.permissions.SearchUser;

/**
 * Runs before a search filter is deleted, for the user who deletes it.
 */
public interface PreDeleteFilterHook {
    void preDelete(SearchFilter filter, SearchUser user);
}
