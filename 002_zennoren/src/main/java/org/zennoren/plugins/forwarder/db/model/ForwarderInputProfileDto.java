/*
 * A plain immutable holder instead of AutoValue. Jackson builds it through the annotated
 * constructor and writes it through the annotated getters, so the JSON and stored field names are
 * id, title and description.
 */
package org.zennoren.plugins.forwarder.db.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * A named set of forwarder inputs; a forwarder bound to the profile runs its inputs.
 */
public class ForwarderInputProfileDto {
    public static final String FIELD_TITLE = "title";

    private final String id;
    private final String title;
    private final String description;

    /**
     * Takes every value as given, nulls included. Only id is marked nullable, for a profile not
     * yet stored.
     */
    @JsonCreator
    public ForwarderInputProfileDto(@Id @ObjectId @JsonProperty("id") @Nullable String id,
                                    @JsonProperty(FIELD_TITLE) String title,
                                    @JsonProperty("description") String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    @Id
    @ObjectId
    @Nullable
    @JsonProperty("id")
    public String id() {
        return id;
    }

    @JsonProperty(FIELD_TITLE)
    public String title() {
        return title;
    }

    @JsonProperty("description")
    public String description() {
        return description;
    }
}
