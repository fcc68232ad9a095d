/*
 * Hands out the injected set of pre-delete filter hooks; each get call returns that same set
 * instance.
 */
package org.zennoren.plugins.searchfilters.db;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

public class SearchFilterHooksProvider implements Provider<Set<PreDeleteFilterHook>> {

    private final Set<PreDeleteFilterHook> hooks;

    @Inject
    public SearchFilterHooksProvider(Set<PreDeleteFilterHook> hooks) {
        this.hooks = hooks;
    }


    @Override
    public Set<PreDeleteFilterHook> get() {
        return hooks;
    }
}
