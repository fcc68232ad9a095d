/*
 * Describes a whole view that uses a search filter, adding an optional capability to the fields of
 * SearchFilterUsage. Two create factories build the concrete immutable value. Jackson deserializes
 * through the four-argument factory marked JsonCreator, which has no capability parameter.
 */
package org.zennoren.plugins.searchfilters.model.usage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

public abstract class ViewUsingSearchFilter implements SearchFilterUsage {
    @Override
    @JsonProperty(ID_DOCUMENT_FIELD)
    public abstract String id();

    @Override
    @JsonProperty(TYPE_FIELD)
    public abstract SearchFilterUsageType type();

    @Override
    @JsonProperty(TITLE_FIELD)
    public abstract String title();

    @Override
    @JsonProperty(OWNER_FIELD)
    @Nullable
    public abstract String owner();

    @JsonProperty(CAPABILITY_FIELD)
    @Nullable
    public abstract String capability();

    /**
     * Fills capability with an empty string rather than null.
     */
    @JsonCreator
    public static ViewUsingSearchFilter create(@JsonProperty(ID_DOCUMENT_FIELD) final String id,
                                               @JsonProperty(TYPE_FIELD) final SearchFilterUsageType type,
                                               @JsonProperty(TITLE_FIELD) final String title,
                                               @JsonProperty(OWNER_FIELD) final String owner) {
        return new AutoValue_ViewUsingSearchFilter(id , type, title, owner, "");
    }

    /**
     * Passes the caller's capability through unchanged, for code that already knows it.
     */
    public static ViewUsingSearchFilter create(@JsonProperty(ID_DOCUMENT_FIELD) final String id,
                                               @JsonProperty(TYPE_FIELD) final SearchFilterUsageType type,
                                               @JsonProperty(TITLE_FIELD) final String title,
                                               @JsonProperty(OWNER_FIELD) final String owner,
                                               @JsonProperty(CAPABILITY_FIELD) final String capability) {
        return new AutoValue_ViewUsingSearchFilter(id , type, title, owner, capability);
    }
}
