/*
 * Describes a single widget that uses a search filter. Besides the shared usage fields it records
 * the query and widget ids, an optional widget title and an optional capability. The JSON names
 * for the extra fields are public constants that the concrete class also uses on its accessors.
 * Both create factories build AutoValue_WidgetUsingSearchFilter, which throws NullPointerException
 * for a null id, type, title, queryId or widgetId. Jackson deserializes through the seven-argument
 * factory marked JsonCreator.
 */
package org.zennoren.plugins.searchfilters.model.usage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

public abstract class WidgetUsingSearchFilter implements SearchFilterUsage {
    /**
     * Snake-case JSON keys for the widget fields; changing them changes the serialized form of
     * both this class and its concrete subclass.
     */
    public static final String WIDGET_ID_FIELD = "widget_id";
    public static final String WIDGET_TITLE_FIELD = "widget_title";
    public static final String QUERY_ID_FIELD = "query_id";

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

    @JsonProperty(QUERY_ID_FIELD)
    public abstract String queryId();

    @JsonProperty(WIDGET_ID_FIELD)
    public abstract String widgetId();

    @JsonProperty(WIDGET_TITLE_FIELD)
    @Nullable
    public abstract String widgetTitle();

    @JsonProperty(CAPABILITY_FIELD)
    @Nullable
    public abstract String capability();

    /**
     * Used when reading JSON. capability is set to the empty string, so such an instance is not
     * equal to one created with a null capability, because equals matches null only with null.
     */
    @JsonCreator
    public static WidgetUsingSearchFilter create(@JsonProperty(ID_DOCUMENT_FIELD) final String id,
                                                @JsonProperty(TYPE_FIELD) final SearchFilterUsageType type,
                                                @JsonProperty(TITLE_FIELD) final String title,
                                                @JsonProperty(OWNER_FIELD) final String owner,
                                                @JsonProperty(QUERY_ID_FIELD) final String queryId,
                                                @JsonProperty(WIDGET_ID_FIELD) final String widgetId,
                                                @JsonProperty(WIDGET_TITLE_FIELD) final String widgetTitle) {
        return new AutoValue_WidgetUsingSearchFilter(id , type, title, owner, queryId, widgetId, widgetTitle, "");
    }

    /**
     * Same as the factory above, but capability is taken as given and may be null.
     */
    public static WidgetUsingSearchFilter create(@JsonProperty(ID_DOCUMENT_FIELD) final String id,
                                                @JsonProperty(TYPE_FIELD) final SearchFilterUsageType type,
                                                @JsonProperty(TITLE_FIELD) final String title,
                                                @JsonProperty(OWNER_FIELD) final String owner,
                                                @JsonProperty(QUERY_ID_FIELD) final String queryId,
                                                @JsonProperty(WIDGET_ID_FIELD) final String widgetId,
                                                @JsonProperty(WIDGET_TITLE_FIELD) final String widgetTitle,
                                                @JsonProperty(CAPABILITY_FIELD) final String capability) {
        return new AutoValue_WidgetUsingSearchFilter(id , type, title, owner, queryId, widgetId, widgetTitle, capability);
    }
}
