/*
 * Holds the JSON body for a message summary template: template ID, summary text, title and an
 * optional description. Jackson builds it through create, which passes the four properties
 * straight to the AutoValue constructor. That constructor rejects null for template_id, summary or
 * title.
 */
package org.zennoren.plugins.contentui.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@AutoValue
public abstract class MessageSummaryTemplateRequest {

    @JsonProperty("template_id")
    public abstract String templateId();

    @JsonProperty("summary")
    public abstract String summary();

    @JsonProperty("title")
    public abstract String title();

    @Nullable
    @JsonProperty("description")
    public abstract String description();

    /**
     * Properties missing from the JSON arrive here as null, and only description accepts that.
     */
    @JsonCreator
    public static MessageSummaryTemplateRequest create(@JsonProperty("template_id") String templateId,
                                                       @JsonProperty("summary") String summary,
                                                       @JsonProperty("title") String title,
                                                       @JsonProperty("description") String description) {
        return new AutoValue_MessageSummaryTemplateRequest(templateId, summary, title, description);
    }
}
