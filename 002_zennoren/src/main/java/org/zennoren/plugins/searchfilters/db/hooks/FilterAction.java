/*
 * Binds each way of handling a reference to a deleted search filter to a function: REMOVE yields
 * an empty Optional, so callers drop the filter, and REPLACE_WITH_INLINE yields the filter's
 * inline representation to keep in its place.
 */
package org.zennoren.plugins.searchfilters.db.hooks;

import java.util.Optional;
import java.util.function.Function;

import org.zennoren.plugins.views.search.searchfilters.model.ReferencedQueryStringSearchFilter;
import org.zennoren.plugins.views.search.searchfilters.model.UsedSearchFilter;

public enum FilterAction {
    REMOVE(f -> Optional.empty()),
    REPLACE_WITH_INLINE(f -> Optional.of(f.toInlineRepresentation()));

    private final Function<ReferencedQueryStringSearchFilter, Optional<? extends UsedSearchFilter>> action;

    FilterAction(Function<ReferencedQueryStringSearchFilter, Optional<? extends UsedSearchFilter>> action) {
        this.action = action;
    }

    public Optional<? extends UsedSearchFilter> performAction(ReferencedQueryStringSearchFilter f) {
        return action.apply(f);
    }
}
