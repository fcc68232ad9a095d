/*
 * Content pack representation of the investigation notification config, in which every setting is
 * a ValueReference rather than a plain value. Jackson builds it through the Builder, whose
 * create() presets type to the shared type name, so JSON for this entity only has to supply the
 * five references. toNativeEntity() turns it back into a CreateInvestigationNotificationConfig by
 * resolving each reference against the content pack parameters.
 */
package org.zennoren.plugins.securityapp.investigations.notification;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Map;

import org.zennoren.events.contentpack.entities.EventNotificationConfigEntity;
import org.zennoren.events.notifications.EventNotificationConfig;
import org.graylog2.contentpacks.model.entities.EntityDescriptor;
import org.graylog2.contentpacks.model.entities.references.ValueReference;

/**
 * Shares the type name with the plain config, so both forms are tagged with the same id.
 */
@JsonTypeName(CreateInvestigationNotificationConfig.TYPE_NAME)
@JsonDeserialize(builder = CreateInvestigationNotificationConfigEntity.Builder.class)
public abstract class CreateInvestigationNotificationConfigEntity implements EventNotificationConfigEntity {

    /**
     * All five references are required; the builder rejects null for each of them.
     */
    @JsonProperty(CreateInvestigationNotificationConfig.FIELD_CREATE_NEW_INVESTIGATION)
    public abstract ValueReference createNewInvestigation();

    @JsonProperty(CreateInvestigationNotificationConfig.FIELD_INVESTIGATION_PRIORITY)
    public abstract ValueReference investigationPriority();

    @JsonProperty(CreateInvestigationNotificationConfig.FIELD_INVESTIGATION_STATUS)
    public abstract ValueReference investigationStatus();

    @JsonProperty(CreateInvestigationNotificationConfig.FIELD_INVESTIGATION_ASSIGNED_TO)
    public abstract ValueReference investigationAssignedTo();

    @JsonProperty(CreateInvestigationNotificationConfig.FIELD_INVESTIGATION_ID)
    public abstract ValueReference investigationId();

    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    public abstract static class Builder implements EventNotificationConfigEntity.Builder<Builder> {
        @JsonCreator
        public static Builder create() {
            // Presetting type means neither callers nor Jackson need to supply it; calling type()
            // again would replace the preset value.
            return new AutoValue_CreateInvestigationNotificationConfigEntity.Builder()
                    .type(CreateInvestigationNotificationConfig.TYPE_NAME);
        }

        @JsonProperty(CreateInvestigationNotificationConfig.FIELD_CREATE_NEW_INVESTIGATION)
        public abstract Builder createNewInvestigation(ValueReference createNewInvestigation);

        @JsonProperty(CreateInvestigationNotificationConfig.FIELD_INVESTIGATION_ID)
        public abstract Builder investigationId(ValueReference investigationId);

        @JsonProperty(CreateInvestigationNotificationConfig.FIELD_INVESTIGATION_PRIORITY)
        public abstract Builder investigationPriority(ValueReference investigationPriority);

        @JsonProperty(CreateInvestigationNotificationConfig.FIELD_INVESTIGATION_STATUS)
        public abstract Builder investigationStatus(ValueReference investigationStatus);

        @JsonProperty(CreateInvestigationNotificationConfig.FIELD_INVESTIGATION_ASSIGNED_TO)
        public abstract Builder investigationAssignedTo(ValueReference investigationAssignedTo);

        public abstract CreateInvestigationNotificationConfigEntity build();
    }

    @Override
    public EventNotificationConfig toNativeEntity(final Map<String, ValueReference> parameters, final Map<EntityDescriptor, Object> nativeEntities) {
        return CreateInvestigationNotificationConfig.builder()
                .type(CreateInvestigationNotificationConfig.TYPE_NAME)
                .investigationPriority(investigationPriority().asInteger(parameters))
                .investigationId(investigationId().asString(parameters))
                .investigationStatus(investigationStatus().asString(parameters))
                .investigationAssignedTo(investigationAssignedTo().asString(parameters))
                .createNewInvestigation(createNewInvestigation().asBoolean(parameters))
                .build();
    }
}
