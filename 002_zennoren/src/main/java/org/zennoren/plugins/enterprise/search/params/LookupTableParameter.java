/*
 * Immutable parameter carrying a name, an optional flag, a binding that may be null and the lookup
 * key, each handed back unchanged by its accessor.
 */
package org.zennoren.plugins.enterprise.search.params;

import javax.annotation.Nullable;

import org.zennoren.plugins.views.search.Parameter;

/**
 * A search parameter whose value comes from a lookup table entry; key() is the entry looked up.
 */
public final class LookupTableParameter implements Parameter {
    private final String name;
    private final boolean optional;
    private final Binding binding;
    private final String key;

    /**
     * Only binding is marked nullable; name and key are stored without any check, so a null there
     * reaches callers as is.
     */
    public LookupTableParameter(String name, boolean optional, @Nullable Binding binding, String key) {
        this.name = name;
        this.optional = optional;
        this.binding = binding;
        this.key = key;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public boolean optional() {
        return optional;
    }

    @Nullable
    @Override
    public Binding binding() {
        return binding;
    }

    public String key() {
        return key;
    }
}
