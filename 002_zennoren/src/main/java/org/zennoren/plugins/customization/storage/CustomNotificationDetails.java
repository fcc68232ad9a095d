/*
 * Describes the settings of a custom notification as an abstract immutable value whose getters
 * Jackson serialises under the FIELD_ names. When reading JSON, Jackson calls Builder.create,
 * passes each key to the builder setter annotated with the same name, and then calls build.
 * Because the returned builder insists on all five booleans, JSON lacking isActive, isDismissible,
 * atLogin, isGlobal or hiddenTitle fails to deserialise. Missing string keys are allowed and leave
 * those properties null.
 */
package org.zennoren.plugins.customization.storage;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.annotation.Nullable;

@JsonAutoDetect
@JsonDeserialize(builder = CustomNotificationDetails.Builder.class)
public abstract class CustomNotificationDetails {
    public static final String NAME = "custom_notification_details";

    /**
     * These keys are shared by the getters and the builder setters, so changing one renames the
     * property both in written and in read JSON at once.
     */
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_SHORT_MESSAGE = "shortMessage";
    private static final String FIELD_LONG_MESSAGE = "longMessage";
    private static final String FIELD_IS_ACTIVE = "isActive";
    private static final String FIELD_IS_DISMISSIBLE = "isDismissible";
    private static final String FIELD_AT_LOGIN = "atLogin";
    private static final String FIELD_IS_GLOBAL = "isGlobal";
    private static final String FIELD_VARIANT = "variant";
    private static final String FIELD_HIDDEN_TITLE = "hiddenTitle";

    @JsonProperty(FIELD_TITLE)
    @Nullable
    public abstract String title();

    @JsonProperty(FIELD_SHORT_MESSAGE)
    @Nullable
    public abstract String shortMessage();

    @JsonProperty(FIELD_LONG_MESSAGE)
    @Nullable
    public abstract String longMessage();

    @JsonProperty(FIELD_IS_ACTIVE)
    public abstract boolean isActive();

    @JsonProperty(FIELD_IS_DISMISSIBLE)
    public abstract boolean isDismissible();

    @JsonProperty(FIELD_AT_LOGIN)
    public abstract boolean atLogin();

    @JsonProperty(FIELD_IS_GLOBAL)
    public abstract boolean isGlobal();

    @JsonProperty(FIELD_VARIANT)
    @Nullable
    public abstract String variant();

    @JsonProperty(FIELD_HIDDEN_TITLE)
    public abstract boolean hiddenTitle();

    /**
     * Returns a fresh builder on each call, with every boolean still unset and every string null.
     */
    public static Builder builder() {
        return new AutoValue_CustomNotificationDetails.Builder();
    }

    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return CustomNotificationDetails.builder();
        }

        @JsonProperty(FIELD_TITLE)
        public abstract Builder title(String title);

        @JsonProperty(FIELD_SHORT_MESSAGE)
        public abstract Builder shortMessage(String shortMessage);

        @JsonProperty(FIELD_LONG_MESSAGE)
        public abstract Builder longMessage(String longMessage);

        @JsonProperty(FIELD_IS_ACTIVE)
        public abstract Builder isActive(boolean isActive);

        @JsonProperty(FIELD_IS_DISMISSIBLE)
        public abstract Builder isDismissible(boolean isDismissible);

        @JsonProperty(FIELD_AT_LOGIN)
        public abstract Builder atLogin(boolean atLogin);

        @JsonProperty(FIELD_IS_GLOBAL)
        public abstract Builder isGlobal(boolean isGlobal);

        @JsonProperty(FIELD_VARIANT)
        public abstract Builder variant(String variant);

        @JsonProperty(FIELD_HIDDEN_TITLE)
        public abstract Builder hiddenTitle(boolean hiddenTitle);

        /**
         * The concrete builder throws IllegalStateException here, naming each missing property,
         * when any of the five booleans was never set.
         */
        public abstract CustomNotificationDetails build();
    }
}
