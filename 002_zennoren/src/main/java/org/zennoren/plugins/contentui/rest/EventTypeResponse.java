/*
 * Immutable value describing one sub-category for the UI: its summary text, its indicator template
 * and its default indicator, any of which may be null. The private name constants are shared by
 * the accessors and the JsonCreator factory, so reading and writing use the same JSON keys.
 */
package org.zennoren.plugins.contentui.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@AutoValue
public abstract class EventTypeResponse {

    private static final String FIELD_SUMMARY = "summary";

    private static final String FIELD_INDICATOR_TEMPLATE = "indicatorTemplate";

    private static final String FIELD_DEFAULT_INDICATOR = "defaultIndicator";

    @JsonProperty(FIELD_SUMMARY)
    public abstract @Nullable String summary();

    @JsonProperty(FIELD_INDICATOR_TEMPLATE)
    public abstract @Nullable IndicatorTemplateResponse indicatorTemplate();

    @JsonProperty(FIELD_DEFAULT_INDICATOR)
    public abstract @Nullable String defaultIndicator();

    /**
     * Jackson and Java callers both build instances through this factory; the summaryTemplate
     * argument becomes the summary property.
     */
    @JsonCreator
    public static EventTypeResponse create(@JsonProperty(FIELD_SUMMARY) String summaryTemplate,
                                           @JsonProperty(FIELD_INDICATOR_TEMPLATE) IndicatorTemplateResponse indicatorTemplate,
                                           @JsonProperty(FIELD_DEFAULT_INDICATOR) String defaultIndicator) {
        return new AutoValue_EventTypeResponse(summaryTemplate, indicatorTemplate, defaultIndicator);
    }
}
