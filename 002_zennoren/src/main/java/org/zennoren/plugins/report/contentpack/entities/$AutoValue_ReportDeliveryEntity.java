/*
 * Delivery settings of a report in a content pack: whether delivery is active, when it runs and
 * who receives it. Only active is required. Every other component may be null and is then written
 * as null under its JSON name. The deprecated single frequency and frequencyConfiguration sit
 * beside deliveryConfiguration, a list whose entries each carry their own frequency and
 * configuration. Equality treats two nulls as equal, and hashing counts a null as 0.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

import org.graylog2.contentpacks.model.entities.references.ValueReference;

abstract class $AutoValue_ReportDeliveryEntity extends ReportDeliveryEntity {

    /**
     * The one component checked for null, so equals and hashCode call its methods directly.
     */
    private final ValueReference active;
    @Nullable
    private final ValueReference frequency;
    @Nullable
    private final ReportFrequencyConfigurationEntity frequencyConfiguration;
    /**
     * Each element pairs a frequency with its configuration. For equals, an empty list and null
     * are different values.
     */
    @Nullable
    private final List<DeliveryConfigurationEntity> deliveryConfiguration;
    @Nullable
    private final ValueReference emailSubject;
    @Nullable
    private final ValueReference emailBody;
    /**
     * User and email recipients are held in separate lists, each element a ValueReference, and
     * both may be null independently.
     */
    @Nullable
    private final List<ValueReference> userReceivers;
    @Nullable
    private final List<ValueReference> emailReceivers;

    $AutoValue_ReportDeliveryEntity(
            ValueReference active,
            @Nullable ValueReference frequency,
            @Nullable ReportFrequencyConfigurationEntity frequencyConfiguration,
            @Nullable List<DeliveryConfigurationEntity> deliveryConfiguration,
            @Nullable ValueReference emailSubject,
            @Nullable ValueReference emailBody,
            @Nullable List<ValueReference> userReceivers,
            @Nullable List<ValueReference> emailReceivers) {
        // Only active is checked. Every other argument is stored as given, null included.
        if (active == null) {
            throw new NullPointerException("Null active");
        }
        this.active = active;
        this.frequency = frequency;
        this.frequencyConfiguration = frequencyConfiguration;
        this.deliveryConfiguration = deliveryConfiguration;
        this.emailSubject = emailSubject;
        this.emailBody = emailBody;
        this.userReceivers = userReceivers;
        this.emailReceivers = emailReceivers;
    }

    @JsonProperty("active")
    @Override
    public ValueReference active() {
        return active;
    }

    /**
     * Deprecated, but still annotated for JSON, so a value held here is still written under
     * "frequency".
     */
    @Deprecated
    @JsonProperty("frequency")
    @Nullable
    @Override
    public ValueReference frequency() {
        return frequency;
    }

    @Deprecated
    @JsonProperty("frequency_configuration")
    @Nullable
    @Override
    public ReportFrequencyConfigurationEntity frequencyConfiguration() {
        return frequencyConfiguration;
    }

    /**
     * Null when no list was supplied, so callers must tell null apart from an empty list.
     */
    @JsonProperty("delivery_configuration")
    @Nullable
    @Override
    public List<DeliveryConfigurationEntity> deliveryConfiguration() {
        return deliveryConfiguration;
    }

    @JsonProperty("email_subject")
    @Nullable
    @Override
    public ValueReference emailSubject() {
        return emailSubject;
    }

    @JsonProperty("email_body")
    @Nullable
    @Override
    public ValueReference emailBody() {
        return emailBody;
    }

    @JsonProperty("user_receivers")
    @Nullable
    @Override
    public List<ValueReference> userReceivers() {
        return userReceivers;
    }

    @JsonProperty("email_receivers")
    @Nullable
    @Override
    public List<ValueReference> emailReceivers() {
        return emailReceivers;
    }

    /**
     * Prints every component in declaration order, with null ones shown as "null".
     */
    @Override
    public String toString() {
        return "ReportDeliveryEntity{"
                + "active=" + active + ", "
                + "frequency=" + frequency + ", "
                + "frequencyConfiguration=" + frequencyConfiguration + ", "
                + "deliveryConfiguration=" + deliveryConfiguration + ", "
                + "emailSubject=" + emailSubject + ", "
                + "emailBody=" + emailBody + ", "
                + "userReceivers=" + userReceivers + ", "
                + "emailReceivers=" + emailReceivers
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ReportDeliveryEntity) {
            ReportDeliveryEntity that = (ReportDeliveryEntity) o;
            // Each nullable component follows the same pattern: equal when both sides are null,
            // otherwise delegated to equals. For example, a null emailBody against a non-null one
            // yields false without a NullPointerException.
            return this.active.equals(that.active())
                    && (this.frequency == null ? that.frequency() == null : this.frequency.equals(that.frequency()))
                    && (this.frequencyConfiguration == null ? that.frequencyConfiguration() == null : this.frequencyConfiguration.equals(that.frequencyConfiguration()))
                    && (this.deliveryConfiguration == null ? that.deliveryConfiguration() == null : this.deliveryConfiguration.equals(that.deliveryConfiguration()))
                    && (this.emailSubject == null ? that.emailSubject() == null : this.emailSubject.equals(that.emailSubject()))
                    && (this.emailBody == null ? that.emailBody() == null : this.emailBody.equals(that.emailBody()))
                    && (this.userReceivers == null ? that.userReceivers() == null : this.userReceivers.equals(that.userReceivers()))
                    && (this.emailReceivers == null ? that.emailReceivers() == null : this.emailReceivers.equals(that.emailReceivers()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The same multiply-by-1000003-then-XOR chain runs over all eight fields. A null field
        // contributes 0, so an entity with only active set hashes as if every other field had hash
        // 0.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= active.hashCode();
        h$ *= 1000003;
        h$ ^= (frequency == null) ? 0 : frequency.hashCode();
        h$ *= 1000003;
        h$ ^= (frequencyConfiguration == null) ? 0 : frequencyConfiguration.hashCode();
        h$ *= 1000003;
        h$ ^= (deliveryConfiguration == null) ? 0 : deliveryConfiguration.hashCode();
        h$ *= 1000003;
        h$ ^= (emailSubject == null) ? 0 : emailSubject.hashCode();
        h$ *= 1000003;
        h$ ^= (emailBody == null) ? 0 : emailBody.hashCode();
        h$ *= 1000003;
        h$ ^= (userReceivers == null) ? 0 : userReceivers.hashCode();
        h$ *= 1000003;
        h$ ^= (emailReceivers == null) ? 0 : emailReceivers.hashCode();
        return h$;
    }

}
