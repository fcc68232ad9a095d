/*
 * Immutable value holding an optional from/to pair of integers, either of which may be null, bound
 * to JSON under the keys "from" and "to"; create builds the AutoValue implementation for Jackson
 * and for callers.
 */
package org.zennoren.plugins.events.processor.correlation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@AutoValue
public abstract class OccurrenceConfig {
    public static final String FIELD_FROM = "from";
    public static final String FIELD_TO = "to";

    @Nullable
    @JsonProperty(FIELD_FROM)
    public abstract Integer from();

    @Nullable
    @JsonProperty(FIELD_TO)
    public abstract Integer to();

    @JsonCreator
    public static OccurrenceConfig create(@JsonProperty(FIELD_FROM) Integer from,
                                          @JsonProperty(FIELD_TO) Integer to) {
        return new AutoValue_OccurrenceConfig(from, to);
    }
}
