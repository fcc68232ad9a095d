/*
 * Plain, JSON-bound settings of the investigation notification. Jackson reads it through the
 * Builder: @JsonDeserialize names the Builder class and create() is the @JsonCreator, so each JSON
 * property goes to its matching setter before build() runs its checks. The shared type name ties
 * this config to its content pack form, CreateInvestigationNotificationConfigEntity, which
 * toContentPackEntity() produces and whose toNativeEntity() rebuilds this class.
 */
package org.zennoren.plugins.securityapp.investigations.notification;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.annotation.Nullable;

import org.zennoren.events.contentpack.entities.EventNotificationConfigEntity;
import org.zennoren.events.event.EventDto;
import org.zennoren.events.notifications.EventNotificationConfig;
import org.zennoren.events.notifications.EventNotificationExecutionJob;
import org.zennoren.scheduler.JobTriggerData;
import org.graylog2.contentpacks.EntityDescriptorIds;
import org.graylog2.contentpacks.model.entities.references.ValueReference;
import org.graylog2.plugin.rest.ValidationResult;

@JsonTypeName(CreateInvestigationNotificationConfig.TYPE_NAME)
@JsonDeserialize(builder = CreateInvestigationNotificationConfig.Builder.class)
public abstract class CreateInvestigationNotificationConfig implements EventNotificationConfig {

    public static final String TYPE_NAME = "create-investigation-notification-v1";
    /**
     * These field name constants are shared by the accessors, the builder setters and the entity
     * class, so both forms read and write the same JSON keys.
     */
    public static final String FIELD_CREATE_NEW_INVESTIGATION = "create_new_investigation";
    public static final String FIELD_INVESTIGATION_ID = "investigation_id";
    public static final String FIELD_INVESTIGATION_PRIORITY = "investigation_priority";
    public static final String FIELD_INVESTIGATION_STATUS = "investigation_status";
    public static final String FIELD_INVESTIGATION_ASSIGNED_TO = "investigation_assigned_to";

    /**
     * Required: build() fails unless this was set, even when it was set to false.
     */
    @JsonProperty(FIELD_CREATE_NEW_INVESTIGATION)
    public abstract boolean createNewInvestigation();

    /**
     * Optional settings; each may be absent from the JSON, in which case it stays null.
     */
    @Nullable
    @JsonProperty(FIELD_INVESTIGATION_PRIORITY)
    public abstract Integer investigationPriority();

    @Nullable
    @JsonProperty(FIELD_INVESTIGATION_STATUS)
    public abstract String investigationStatus();

    @Nullable
    @JsonProperty(FIELD_INVESTIGATION_ASSIGNED_TO)
    public abstract String investigationAssignedTo();

    @Nullable
    @JsonProperty(FIELD_INVESTIGATION_ID)
    public abstract String investigationId();

    @Override
    @JsonIgnore
    public JobTriggerData toJobTriggerData(EventDto dto) {
        // The execution data carries only the event; the notification config itself is not copied
        // into it.
        return EventNotificationExecutionJob.Data.builder().eventDto(dto).build();
    }

    /**
     * Used by the notification's execute() to rewrite investigationId on the stored config while
     * keeping the other values.
     */
    public abstract Builder toBuilder();

    public static Builder builder() {
        return Builder.create();
    }

    public static abstract class Builder implements EventNotificationConfig.Builder<Builder> {
        /**
         * Unlike the entity builder, this one does not preset type, so callers such as
         * toNativeEntity() must set it themselves before build().
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_CreateInvestigationNotificationConfig.Builder();
        }

        @JsonProperty(FIELD_CREATE_NEW_INVESTIGATION)
        public abstract Builder createNewInvestigation(boolean createNewInvestigation);

        @JsonProperty(FIELD_INVESTIGATION_PRIORITY)
        public abstract Builder investigationPriority(@Nullable Integer investigationPriority);

        @JsonProperty(FIELD_INVESTIGATION_STATUS)
        public abstract Builder investigationStatus(@Nullable String investigationStatus);

        @JsonProperty(FIELD_INVESTIGATION_ASSIGNED_TO)
        public abstract Builder investigationAssignedTo(@Nullable String investigationAssignedTo);

        @JsonProperty(FIELD_INVESTIGATION_ID)
        public abstract Builder investigationId(@Nullable String investigationId);

        public abstract CreateInvestigationNotificationConfig build();
    }

    @Override
    @JsonIgnore
    public ValidationResult validate() {
        return new ValidationResult();
    }

    @Override
    public EventNotificationConfigEntity toContentPackEntity(final EntityDescriptorIds entityDescriptorIds) {
        // Wraps each value in a ValueReference; the nullable values are passed to
        // ValueReference.of() as they are.
        return CreateInvestigationNotificationConfigEntity.builder()
                .type(TYPE_NAME)
                .createNewInvestigation(ValueReference.of(createNewInvestigation()))
                .investigationId(ValueReference.of(investigationId()))
                .investigationPriority(ValueReference.of(investigationPriority()))
                .investigationStatus(ValueReference.of(investigationStatus()))
                .investigationAssignedTo(ValueReference.of(investigationAssignedTo()))
                .build();
    }
}
