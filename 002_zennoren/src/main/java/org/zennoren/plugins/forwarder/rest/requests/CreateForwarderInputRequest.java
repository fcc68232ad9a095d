/*
 * Request body for creating a forwarder input: a title, a type and a configuration map. Jackson
 * builds it through the @JsonCreator create(), which passes the three properties into the builder.
 * The class also implements WithInputConfiguration, whose withConfiguration returns a new instance
 * with only the map replaced and leaves this one unchanged.
 */
package org.zennoren.plugins.forwarder.rest.requests;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.Map;

import org.graylog2.inputs.WithInputConfiguration;

@JsonAutoDetect
@AutoValue
public abstract class CreateForwarderInputRequest implements WithInputConfiguration<CreateForwarderInputRequest> {
    private static final String TITLE = "title";
    private static final String CONFIGURATION = "configuration";
    private static final String TYPE = "type";

    @JsonProperty(TITLE)
    public abstract String title();

    @Override
    @JsonProperty(CONFIGURATION)
    public abstract Map<String, Object> configuration();

    @Override
    @JsonProperty(TYPE)
    public abstract String type();

    /**
     * Delegates to Builder.create(), so code and create() both start from the same kind of empty
     * builder.
     */
    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    /**
     * A property missing from the JSON arrives as null and goes to the matching builder setter, so
     * the builder's own checks decide whether the request is accepted.
     */
    @JsonCreator
    public static CreateForwarderInputRequest create(
            @JsonProperty(TITLE) String title,
            @JsonProperty(CONFIGURATION) Map<String, Object> configuration,
            @JsonProperty(TYPE) String type) {
        return builder()
                .title(title)
                .configuration(configuration)
                .type(type)
                .build();
    }

    /**
     * toBuilder carries over title and type, so the result differs from this instance only in its
     * configuration.
     */
    @Override
    public CreateForwarderInputRequest withConfiguration(Map<String, Object> configuration) {
        return toBuilder().configuration(configuration).build();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        public static Builder create() {
            return new AutoValue_CreateForwarderInputRequest.Builder();
        }

        @JsonProperty(TITLE)
        public abstract Builder title(String title);

        @JsonProperty(CONFIGURATION)
        public abstract Builder configuration(Map<String, Object> configuration);

        @JsonProperty(TYPE)
        public abstract Builder type(String type);

        public abstract CreateForwarderInputRequest build();
    }
}
