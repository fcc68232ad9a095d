/*
 * Generated immutable implementation of EnterpriseFailureHandlerConfig holding its four boolean
 * flags, with JSON accessors, value-based equals and hashCode, and a readable toString. Instances
 * come from EnterpriseFailureHandlerConfig.create, whose parameter order differs from this
 * constructor's.
 */
package org.zennoren.plugins.failure.config;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_EnterpriseFailureHandlerConfig extends EnterpriseFailureHandlerConfig {

  private final boolean persistIndexingFailure;

  private final boolean persistFailedMessage;

  private final boolean submitProcessingFailure;

  private final boolean keepFailedMessageDuplicate;

  /**
   * Takes the flags in field order: indexing failure, failed message, processing failure,
   * duplicate.
   */
  AutoValue_EnterpriseFailureHandlerConfig(
      boolean persistIndexingFailure,
      boolean persistFailedMessage,
      boolean submitProcessingFailure,
      boolean keepFailedMessageDuplicate) {
    this.persistIndexingFailure = persistIndexingFailure;
    this.persistFailedMessage = persistFailedMessage;
    this.submitProcessingFailure = submitProcessingFailure;
    this.keepFailedMessageDuplicate = keepFailedMessageDuplicate;
  }

  @JsonProperty("persistIndexingFailure")
  @Override
  public boolean persistIndexingFailure() {
    return persistIndexingFailure;
  }

  @JsonProperty("persistFailedMessage")
  @Override
  public boolean persistFailedMessage() {
    return persistFailedMessage;
  }

  @JsonProperty("submitProcessingFailure")
  @Override
  public boolean submitProcessingFailure() {
    return submitProcessingFailure;
  }

  @JsonProperty("keepFailedMessageDuplicate")
  @Override
  public boolean keepFailedMessageDuplicate() {
    return keepFailedMessageDuplicate;
  }

  @Override
  public String toString() {
    // Output looks like EnterpriseFailureHandlerConfig{persistIndexingFailure=false,
    // persistFailedMessage=true, submitProcessingFailure=false, keepFailedMessageDuplicate=false}.
    return "EnterpriseFailureHandlerConfig{"
        + "persistIndexingFailure=" + persistIndexingFailure
        + ", persistFailedMessage=" + persistFailedMessage
        + ", submitProcessingFailure=" + submitProcessingFailure
        + ", keepFailedMessageDuplicate=" + keepFailedMessageDuplicate
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the accessors, so any EnterpriseFailureHandlerConfig with the same four
    // flags counts as equal.
    if (o instanceof EnterpriseFailureHandlerConfig) {
      EnterpriseFailureHandlerConfig that = (EnterpriseFailureHandlerConfig) o;
      return this.persistIndexingFailure == that.persistIndexingFailure()
          && this.persistFailedMessage == that.persistFailedMessage()
          && this.submitProcessingFailure == that.submitProcessingFailure()
          && this.keepFailedMessageDuplicate == that.keepFailedMessageDuplicate();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in one field, using 1231 for true and 1237 for
    // false, the values Boolean.hashCode gives; because field order matters, two configs with
    // swapped flags generally hash differently.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= persistIndexingFailure ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= persistFailedMessage ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= submitProcessingFailure ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= keepFailedMessageDuplicate ? 1231 : 1237;
    return h$;
  }

}
