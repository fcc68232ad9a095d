/*
 * Immutable delivery settings of a report in a content pack: whether delivery is active, its
 * schedules, the email text and the user and email recipients. Jackson reads it through the
 * eight-argument create, which also accepts an older format where a single frequency and
 * frequency_configuration sat directly on the delivery. That create folds the older pair into the
 * delivery_configuration list, so readers of deliveryConfiguration see old and new inputs in one
 * shape.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.graylog2.contentpacks.model.entities.references.ValueReference;

@JsonAutoDetect
public abstract class ReportDeliveryEntity {
    @JsonProperty("active")
    public abstract ValueReference active();
    /**
     * Older single-schedule field; kept on the object as received, but its schedule is also copied
     * into deliveryConfiguration when frequency_configuration is present too.
     */
    @Deprecated
    @Nullable
    @JsonProperty("frequency")
    public abstract ValueReference frequency();
    @Deprecated
    @Nullable
    @JsonProperty("frequency_configuration")
    public abstract ReportFrequencyConfigurationEntity frequencyConfiguration();

    /**
     * Never null when built through either create method, since both produce at least an empty
     * list.
     */
    @Nullable
    @JsonProperty("delivery_configuration")
    public abstract List<DeliveryConfigurationEntity> deliveryConfiguration();

    @Nullable
    @JsonProperty("email_subject")
    public abstract ValueReference emailSubject();
    @Nullable
    @JsonProperty("email_body")
    public abstract ValueReference emailBody();
    @Nullable
    @JsonProperty("user_receivers")
    public abstract List<ValueReference> userReceivers();
    @Nullable
    @JsonProperty("email_receivers")
    public abstract List<ValueReference> emailReceivers();

    /**
     * For code that builds delivery entities directly in the newer format; the deprecated fields
     * are passed as null, so the list ends up as a copy of deliveryConfiguration only.
     */
    public static ReportDeliveryEntity create(ValueReference active,
                                               List<DeliveryConfigurationEntity> deliveryConfiguration,
                                               ValueReference emailSubject,
                                               ValueReference emailBody,
                                               List<ValueReference> userReceivers,
                                               List<ValueReference> emailReceivers) {
        return create(active, null, null, deliveryConfiguration, emailSubject, emailBody, userReceivers, emailReceivers);
    }

    @JsonCreator
    public static ReportDeliveryEntity create(@JsonProperty("active") ValueReference active,
                                              @Deprecated @Nullable @JsonProperty("frequency") ValueReference deprecatedFrequency,
                                              @Deprecated @Nullable @JsonProperty("frequency_configuration") ReportFrequencyConfigurationEntity deprecatedFrequencyConfiguration,
                                              @Nullable @JsonProperty("delivery_configuration") List<DeliveryConfigurationEntity> deliveryConfiguration,
                                              @Nullable @JsonProperty("email_subject") ValueReference emailSubject,
                                              @Nullable @JsonProperty("email_body") ValueReference emailBody,
                                              @Nullable @JsonProperty("user_receivers") List<ValueReference> userReceivers,
                                              @Nullable @JsonProperty("email_receivers") List<ValueReference> emailReceivers) {
        // A fresh list is built so the older pair can be appended without touching the caller's
        // list, and so a missing delivery_configuration becomes an empty list instead of null.
        List<DeliveryConfigurationEntity> deliveryConfigurationEntityList = new ArrayList<>();
        if(deliveryConfiguration != null){
            deliveryConfigurationEntityList.addAll(deliveryConfiguration);
        }
        // Both halves of the older pair are needed; a frequency without frequency_configuration
        // adds nothing. Example: delivery_configuration [A] plus frequency F and
        // frequency_configuration C yields [A, (F, C)], with the older entry last.
        if(deprecatedFrequency != null && deprecatedFrequencyConfiguration != null){
            deliveryConfigurationEntityList.add(DeliveryConfigurationEntity.create(deprecatedFrequency, deprecatedFrequencyConfiguration));
        }
        // The deprecated values are stored too, so the older fields stay readable on the object
        // alongside the merged list.
        return new AutoValue_ReportDeliveryEntity(active, deprecatedFrequency, deprecatedFrequencyConfiguration, deliveryConfigurationEntityList, emailSubject, emailBody, userReceivers, emailReceivers);
    }
}
