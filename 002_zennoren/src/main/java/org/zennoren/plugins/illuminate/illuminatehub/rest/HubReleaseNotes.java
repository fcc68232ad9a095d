/*
 * Abstract release-notes value that can be created in two ways. builder() returns a builder with
 * both strings preset for code callers. Jackson instead deserializes through the Builder: it
 * obtains one from create(), calls the annotated setters for version and release_notes, and then
 * calls build().
 */
package org.zennoren.plugins.illuminate.illuminatehub.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonAutoDetect
@JsonDeserialize(builder = HubReleaseNotes.Builder.class)
public abstract class HubReleaseNotes {

    @JsonProperty("version")
    public abstract String version();

    @JsonProperty("release_notes")
    public abstract String releaseNotes();

    public static Builder builder() {
        return new AutoValue_HubReleaseNotes.Builder()
                .version("")
                .releaseNotes("");
    }

    public abstract static class Builder {
        @JsonProperty("version")
        public abstract Builder version(String version);

        @JsonProperty("release_notes")
        public abstract Builder releaseNotes(String releaseNotes);

        /**
         * This is Jackson's entry point; unlike builder() it presets nothing, so the JSON must
         * carry both properties or build() throws IllegalStateException.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_HubReleaseNotes.Builder();
        }

        public abstract HubReleaseNotes build();
    }
}
