/*
 * Models a rule's log source as an immutable value with four optional strings: category, product,
 * service and definition. Jackson deserializes it through the Builder named in @JsonDeserialize,
 * starting from the @JsonCreator factory.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@JsonDeserialize(builder = LogSource.Builder.class)
@AutoValue
public abstract class LogSource {
    /**
     * Public so other code can use the same JSON keys that the accessors and builder setters are
     * bound to.
     */
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_PRODUCT = "product";
    public static final String FIELD_SERVICE = "service";
    public static final String FIELD_DEFINITION = "definition";

    /**
     * Every property is nullable, so a source may give any subset, for example only product and
     * service, and still build.
     */
    @Nullable
    @JsonProperty(FIELD_CATEGORY)
    public abstract String category();

    @Nullable
    @JsonProperty(FIELD_PRODUCT)
    public abstract String product();

    @Nullable
    @JsonProperty(FIELD_SERVICE)
    public abstract String service();

    @Nullable
    @JsonProperty(FIELD_DEFINITION)
    public abstract String definition();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonProperty(FIELD_CATEGORY)
        public abstract Builder category(String category);

        @JsonProperty(FIELD_PRODUCT)
        public abstract Builder product(String product);

        @JsonProperty(FIELD_SERVICE)
        public abstract Builder service(String service);

        @JsonProperty(FIELD_DEFINITION)
        public abstract Builder definition(String definition);

        public abstract LogSource build();

        /**
         * Unlike Detection, this type exposes no builder() or toBuilder(), so new instances start
         * from this factory.
         */
        @JsonCreator
        public static LogSource.Builder create() {
            return new AutoValue_LogSource.Builder();
        }
    }
}
