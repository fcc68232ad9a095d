/*
 * Immutable value for one stored customization record, with five nullable properties. Jackson
 * builds it through create, which passes every field to the builder, and mongojack stores the id
 * under _id as an ObjectId.
 */
package org.zennoren.plugins.customization.storage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * One document of the customization_data collection: a payload of some type (e.g. the theme
 * overrides), with who changed it last and when.
 */
@AutoValue
public abstract class CustomizationDataRecord {
    /**
     * Stored as a MongoDB ObjectId, and null on a record built for a first save, as
     * CustomNotificationDataService.create does.
     */
    @Id
    @ObjectId
    @Nullable
    public abstract String id();

    @JsonProperty
    @Nullable
    public abstract String type();

    /**
     * Declared as Object so a payload of any type fits. Read back from storage, it is whatever
     * Jackson makes of untyped JSON, and callers convert it themselves.
     */
    @JsonProperty
    @Nullable
    public abstract Object payload();

    @JsonProperty
    @Nullable
    public abstract DateTime lastUpdated();

    @JsonProperty
    @Nullable
    public abstract String lastUpdatedBy();

    /**
     * Properties left unset on the builder stay null, which build accepts because each one is
     * nullable.
     */
    public static Builder builder() {
        return new AutoValue_CustomizationDataRecord.Builder();
    }

    @JsonCreator
    public static CustomizationDataRecord create(@Id @ObjectId @JsonProperty("id") @Nullable String id,
                                                 @JsonProperty("type") @Nullable String type,
                                                 @JsonProperty("payload") @Nullable Object payload,
                                                 @JsonProperty("lastUpdated") @Nullable DateTime lastUpdated,
                                                 @JsonProperty("lastUpdatedBy") @Nullable String lastUpdatedBy) {
        return builder().id(id).type(type).payload(payload).lastUpdated(lastUpdated).lastUpdatedBy(lastUpdatedBy).build();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder id(String id);

        public abstract Builder type(String type);

        public abstract Builder payload(Object payload);

        public abstract Builder lastUpdated(DateTime lastUpdated);

        public abstract Builder lastUpdatedBy(String lastUpdatedBy);

        public abstract CustomizationDataRecord build();
    }
}
