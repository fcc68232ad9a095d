/*
 * Concrete immutable delivery entity built by ReportDeliveryEntity.create, which hands every field
 * to the parent constructor in declaration order. Each get-prefixed method returns the matching
 * abstract accessor unchanged and is marked JsonIgnore, so Jackson reads and writes the data only
 * through the JsonProperty names declared on ReportDeliveryEntity.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import javax.annotation.Nullable;

import org.graylog2.contentpacks.model.entities.references.ValueReference;

final class AutoValue_ReportDeliveryEntity extends $AutoValue_ReportDeliveryEntity {

  /**
   * Arguments are positional and must follow the parent's field order; a swapped pair of
   * ValueReference arguments would still compile but store values under the wrong property.
   */
  AutoValue_ReportDeliveryEntity(
      ValueReference active,
      ValueReference frequency,
      ReportFrequencyConfigurationEntity frequencyConfiguration,
      List<DeliveryConfigurationEntity> deliveryConfiguration,
      ValueReference emailSubject,
      ValueReference emailBody,
      List<ValueReference> userReceivers,
      List<ValueReference> emailReceivers) {
    super(active, frequency, frequencyConfiguration, deliveryConfiguration, emailSubject, emailBody, userReceivers, emailReceivers);
  }

  @JsonIgnore
  public final ValueReference getActive() {
    return active();
  }

  /**
   * May return null when the entity came from the six-argument create, which always passes null
   * for the deprecated frequency fields.
   */
  @JsonIgnore
  @Deprecated
  @Nullable
  public final ValueReference getFrequency() {
    return frequency();
  }

  @JsonIgnore
  @Deprecated
  @Nullable
  public final ReportFrequencyConfigurationEntity getFrequencyConfiguration() {
    return frequencyConfiguration();
  }

  /**
   * Through either create method this list is never null: it is at least an empty list.
   */
  @JsonIgnore
  @Nullable
  public final List<DeliveryConfigurationEntity> getDeliveryConfiguration() {
    return deliveryConfiguration();
  }

  @JsonIgnore
  @Nullable
  public final ValueReference getEmailSubject() {
    return emailSubject();
  }

  @JsonIgnore
  @Nullable
  public final ValueReference getEmailBody() {
    return emailBody();
  }

  @JsonIgnore
  @Nullable
  public final List<ValueReference> getUserReceivers() {
    return userReceivers();
  }

  @JsonIgnore
  @Nullable
  public final List<ValueReference> getEmailReceivers() {
    return emailReceivers();
  }

}
