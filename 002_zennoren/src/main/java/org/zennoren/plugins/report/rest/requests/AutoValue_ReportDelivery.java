/*
 * Immutable delivery settings for a report: whether delivery is active, a list of scheduling
 * entries, an optional email subject and body, and user and email recipient lists. Instances are
 * made only through the nested Builder, either fresh or via toBuilder. toBuilder copies every
 * value from an existing instance, so callers can change a few fields and build again. build
 * requires that active was set and that the three lists are non-null, while subject and body may
 * stay null. The accessors carry the JSON property names, and the scheduling list is exposed as
 * "scheduling".
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_ReportDelivery extends ReportDelivery {

  private final boolean active;

  private final List<DeliveryConfiguration> deliveryConfiguration;

  private final @Nullable String emailSubject;

  private final @Nullable String emailBody;

  private final List<String> userReceivers;

  private final List<String> emailReceivers;

  /**
   * Private, so only Builder.build calls it. It does no null checks of its own and relies on build
   * having already rejected missing lists.
   */
  private AutoValue_ReportDelivery(
      boolean active,
      List<DeliveryConfiguration> deliveryConfiguration,
      @Nullable String emailSubject,
      @Nullable String emailBody,
      List<String> userReceivers,
      List<String> emailReceivers) {
    this.active = active;
    this.deliveryConfiguration = deliveryConfiguration;
    this.emailSubject = emailSubject;
    this.emailBody = emailBody;
    this.userReceivers = userReceivers;
    this.emailReceivers = emailReceivers;
  }

  @JsonProperty(value = "active")
  @Override
  public boolean active() {
    return active;
  }

  /**
   * The JSON name "scheduling" differs from the accessor name, so serialized output and input use
   * "scheduling" for this list.
   */
  @JsonProperty(value = "scheduling")
  @Override
  public List<DeliveryConfiguration> deliveryConfiguration() {
    return deliveryConfiguration;
  }

  @JsonProperty(value = "email_subject")
  @Override
  public @Nullable String emailSubject() {
    return emailSubject;
  }

  @JsonProperty(value = "email_body")
  @Override
  public @Nullable String emailBody() {
    return emailBody;
  }

  @JsonProperty(value = "user_receivers")
  @Override
  public List<String> userReceivers() {
    return userReceivers;
  }

  @JsonProperty(value = "email_receivers")
  @Override
  public List<String> emailReceivers() {
    return emailReceivers;
  }

  @Override
  public String toString() {
    return "ReportDelivery{"
        + "active=" + active + ", "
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
    if (o instanceof ReportDelivery) {
      ReportDelivery that = (ReportDelivery) o;
      // A nullable subject or body matches only when both sides are null or both are equal. The
      // lists compare with List.equals, so the order of entries matters.
      return this.active == that.active()
          && this.deliveryConfiguration.equals(that.deliveryConfiguration())
          && (this.emailSubject == null ? that.emailSubject() == null : this.emailSubject.equals(that.emailSubject()))
          && (this.emailBody == null ? that.emailBody() == null : this.emailBody.equals(that.emailBody()))
          && this.userReceivers.equals(that.userReceivers())
          && this.emailReceivers.equals(that.emailReceivers());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Booleans contribute 1231 for true and 1237 for false, the same values Boolean.hashCode uses.
    // Each later field is then mixed in by the multiply-and-XOR step.
    h ^= this.active ? 1231 : 1237;
    h *= 1000003;
    h ^= this.deliveryConfiguration.hashCode();
    h *= 1000003;
    h ^= (emailSubject == null) ? 0 : this.emailSubject.hashCode();
    h *= 1000003;
    h ^= (emailBody == null) ? 0 : this.emailBody.hashCode();
    h *= 1000003;
    h ^= this.userReceivers.hashCode();
    h *= 1000003;
    h ^= this.emailReceivers.hashCode();
    return h;
  }

  @Override
  public ReportDelivery.Builder toBuilder() {
    // The returned builder starts with every property of this instance and has active already
    // marked as set, so build succeeds without further calls.
    return new AutoValue_ReportDelivery.Builder(this);
  }

  static final class Builder extends ReportDelivery.Builder {
    private boolean active;
    private List<DeliveryConfiguration> deliveryConfiguration;
    private String emailSubject;
    private String emailBody;
    private List<String> userReceivers;
    private List<String> emailReceivers;
    /**
     * Bit 0 records whether active was assigned. A primitive boolean has no null to show it is
     * missing, while the lists use null for that.
     */
    private byte set$0;

    Builder() {
    }

    private Builder(ReportDelivery source) {
      active = source.active();
      deliveryConfiguration = source.deliveryConfiguration();
      emailSubject = source.emailSubject();
      emailBody = source.emailBody();
      userReceivers = source.userReceivers();
      emailReceivers = source.emailReceivers();
      // Copying from a source counts active as assigned, so bit 0 is set here.
      set$0 = (byte) 1;
    }

    @Override
    public ReportDelivery.Builder active(boolean active) {
      this.active = active;
      set$0 |= (byte) 1;
      return this;
    }

    @Override
    public ReportDelivery.Builder deliveryConfiguration(List<DeliveryConfiguration> deliveryConfiguration) {
      // Rejecting null at the setter fails at the call site instead of later in build.
      if (deliveryConfiguration == null) {
        throw new NullPointerException("Null deliveryConfiguration");
      }
      this.deliveryConfiguration = deliveryConfiguration;
      return this;
    }

    /**
     * Subject and body accept null and build does not check them, so leaving them unset yields
     * null accessors.
     */
    @Override
    public ReportDelivery.Builder emailSubject(String emailSubject) {
      this.emailSubject = emailSubject;
      return this;
    }

    @Override
    public ReportDelivery.Builder emailBody(String emailBody) {
      this.emailBody = emailBody;
      return this;
    }

    @Override
    public ReportDelivery.Builder userReceivers(List<String> userReceivers) {
      if (userReceivers == null) {
        throw new NullPointerException("Null userReceivers");
      }
      this.userReceivers = userReceivers;
      return this;
    }

    @Override
    public ReportDelivery.Builder emailReceivers(List<String> emailReceivers) {
      if (emailReceivers == null) {
        throw new NullPointerException("Null emailReceivers");
      }
      this.emailReceivers = emailReceivers;
      return this;
    }

    @Override
    public ReportDelivery build() {
      // For example, a builder where only active(true) and deliveryConfiguration(list) were called
      // fails here with "Missing required properties: userReceivers emailReceivers". Every absent
      // name is collected before the exception is thrown.
      if (set$0 != 1
          || this.deliveryConfiguration == null
          || this.userReceivers == null
          || this.emailReceivers == null) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" active");
        }
        if (deliveryConfiguration == null) {
          missing.append(" deliveryConfiguration");
        }
        if (userReceivers == null) {
          missing.append(" userReceivers");
        }
        if (emailReceivers == null) {
          missing.append(" emailReceivers");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ReportDelivery(
          this.active,
          this.deliveryConfiguration,
          this.emailSubject,
          this.emailBody,
          this.userReceivers,
          this.emailReceivers);
    }
  }

}
