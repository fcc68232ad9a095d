/*
 * Concrete immutable implementation of F5Offset, holding a required type string and eleven
 * optional Joda DateTime values. Values are made only through the nested Builder, whose build()
 * checks that type was set and passes all twelve fields to the private constructor. Accessors
 * expose the fields under snake_case JSON names. equals, hashCode and toString cover all twelve
 * fields, so instances compare by value.
 */
package org.zennoren.enterprise.integrations.f5networks;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * Package-private and final, so code outside the package reaches it only through the F5Offset type
 * and its Builder.
 */
final class AutoValue_F5Offset extends F5Offset {

  /**
   * Never null: the only constructor caller is Builder.build(), which refuses a missing type, and
   * the type setter rejects null.
   */
  private final String type;

  private final @Nullable DateTime gtmTime;

  private final @Nullable DateTime ltmTime;

  private final @Nullable DateTime daemonTime;

  private final @Nullable DateTime kernelTime;

  private final @Nullable DateTime mailTime;

  private final @Nullable DateTime messagesTime;

  private final @Nullable DateTime securityTime;

  private final @Nullable DateTime tmmTime;

  private final @Nullable DateTime userTime;

  private final @Nullable DateTime auditTime;

  private final @Nullable DateTime webuiTime;

  /**
   * Private, and stores the arguments without checks, leaving every validation to the Builder.
   */
  private AutoValue_F5Offset(
      String type,
      @Nullable DateTime gtmTime,
      @Nullable DateTime ltmTime,
      @Nullable DateTime daemonTime,
      @Nullable DateTime kernelTime,
      @Nullable DateTime mailTime,
      @Nullable DateTime messagesTime,
      @Nullable DateTime securityTime,
      @Nullable DateTime tmmTime,
      @Nullable DateTime userTime,
      @Nullable DateTime auditTime,
      @Nullable DateTime webuiTime) {
    this.type = type;
    this.gtmTime = gtmTime;
    this.ltmTime = ltmTime;
    this.daemonTime = daemonTime;
    this.kernelTime = kernelTime;
    this.mailTime = mailTime;
    this.messagesTime = messagesTime;
    this.securityTime = securityTime;
    this.tmmTime = tmmTime;
    this.userTime = userTime;
    this.auditTime = auditTime;
    this.webuiTime = webuiTime;
  }

  /**
   * With no name given, Jackson uses the property name taken from the accessor, "type".
   */
  @JsonProperty
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("gtm_time")
  @Nullable
  @Override
  public DateTime gtmTime() {
    return gtmTime;
  }

  @JsonProperty("ltm_time")
  @Nullable
  @Override
  public DateTime ltmTime() {
    return ltmTime;
  }

  @JsonProperty("daemon_time")
  @Nullable
  @Override
  public DateTime daemonTime() {
    return daemonTime;
  }

  @JsonProperty("kernel_time")
  @Nullable
  @Override
  public DateTime kernelTime() {
    return kernelTime;
  }

  @JsonProperty("mail_time")
  @Nullable
  @Override
  public DateTime mailTime() {
    return mailTime;
  }

  /**
   * Serialized under "message_time", without the s that the accessor name has, so JSON consumers
   * must use that key.
   */
  @JsonProperty("message_time")
  @Nullable
  @Override
  public DateTime messagesTime() {
    return messagesTime;
  }

  @JsonProperty("security_time")
  @Nullable
  @Override
  public DateTime securityTime() {
    return securityTime;
  }

  @JsonProperty("tmm_time")
  @Nullable
  @Override
  public DateTime tmmTime() {
    return tmmTime;
  }

  @JsonProperty("user_time")
  @Nullable
  @Override
  public DateTime userTime() {
    return userTime;
  }

  @JsonProperty("audit_time")
  @Nullable
  @Override
  public DateTime auditTime() {
    return auditTime;
  }

  @JsonProperty("webui_time")
  @Nullable
  @Override
  public DateTime webuiTime() {
    return webuiTime;
  }

  /**
   * Lists every field by name, and null optional times print as "null", e.g. F5Offset{type=x,
   * gtmTime=null, ...}.
   */
  @Override
  public String toString() {
    return "F5Offset{"
        + "type=" + type + ", "
        + "gtmTime=" + gtmTime + ", "
        + "ltmTime=" + ltmTime + ", "
        + "daemonTime=" + daemonTime + ", "
        + "kernelTime=" + kernelTime + ", "
        + "mailTime=" + mailTime + ", "
        + "messagesTime=" + messagesTime + ", "
        + "securityTime=" + securityTime + ", "
        + "tmmTime=" + tmmTime + ", "
        + "userTime=" + userTime + ", "
        + "auditTime=" + auditTime + ", "
        + "webuiTime=" + webuiTime
        + "}";
  }

  /**
   * Accepts any F5Offset, not only this class, and reads the other side through its accessors.
   * Type is compared directly because it is never null, while each time field treats two nulls as
   * equal and null versus non-null as different.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof F5Offset) {
      F5Offset that = (F5Offset) o;
      return this.type.equals(that.type())
          && (this.gtmTime == null ? that.gtmTime() == null : this.gtmTime.equals(that.gtmTime()))
          && (this.ltmTime == null ? that.ltmTime() == null : this.ltmTime.equals(that.ltmTime()))
          && (this.daemonTime == null ? that.daemonTime() == null : this.daemonTime.equals(that.daemonTime()))
          && (this.kernelTime == null ? that.kernelTime() == null : this.kernelTime.equals(that.kernelTime()))
          && (this.mailTime == null ? that.mailTime() == null : this.mailTime.equals(that.mailTime()))
          && (this.messagesTime == null ? that.messagesTime() == null : this.messagesTime.equals(that.messagesTime()))
          && (this.securityTime == null ? that.securityTime() == null : this.securityTime.equals(that.securityTime()))
          && (this.tmmTime == null ? that.tmmTime() == null : this.tmmTime.equals(that.tmmTime()))
          && (this.userTime == null ? that.userTime() == null : this.userTime.equals(that.userTime()))
          && (this.auditTime == null ? that.auditTime() == null : this.auditTime.equals(that.auditTime()))
          && (this.webuiTime == null ? that.webuiTime() == null : this.webuiTime.equals(that.webuiTime()));
    }
    return false;
  }

  /**
   * Folds each field in order by multiplying the running value by 1000003 and xoring in the field
   * hash, with 0 for a null time. With type hash t, the first step gives (1 * 1000003) ^ t. Field
   * order matters, so reordering these lines changes every hash, though it stays consistent with
   * equals.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.type.hashCode();
    h$ *= 1000003;
    h$ ^= (gtmTime == null) ? 0 : this.gtmTime.hashCode();
    h$ *= 1000003;
    h$ ^= (ltmTime == null) ? 0 : this.ltmTime.hashCode();
    h$ *= 1000003;
    h$ ^= (daemonTime == null) ? 0 : this.daemonTime.hashCode();
    h$ *= 1000003;
    h$ ^= (kernelTime == null) ? 0 : this.kernelTime.hashCode();
    h$ *= 1000003;
    h$ ^= (mailTime == null) ? 0 : this.mailTime.hashCode();
    h$ *= 1000003;
    h$ ^= (messagesTime == null) ? 0 : this.messagesTime.hashCode();
    h$ *= 1000003;
    h$ ^= (securityTime == null) ? 0 : this.securityTime.hashCode();
    h$ *= 1000003;
    h$ ^= (tmmTime == null) ? 0 : this.tmmTime.hashCode();
    h$ *= 1000003;
    h$ ^= (userTime == null) ? 0 : this.userTime.hashCode();
    h$ *= 1000003;
    h$ ^= (auditTime == null) ? 0 : this.auditTime.hashCode();
    h$ *= 1000003;
    h$ ^= (webuiTime == null) ? 0 : this.webuiTime.hashCode();
    return h$;
  }

  /**
   * Mutable and not synchronized. Each setter returns this for chaining, and build() can be called
   * more than once, each call producing a new instance from the current values.
   */
  static final class Builder extends F5Offset.Builder {
    /**
     * Fields start null; type remains null until its setter runs, which build() checks.
     */
    private String type;
    private DateTime gtmTime;
    private DateTime ltmTime;
    private DateTime daemonTime;
    private DateTime kernelTime;
    private DateTime mailTime;
    private DateTime messagesTime;
    private DateTime securityTime;
    private DateTime tmmTime;
    private DateTime userTime;
    private DateTime auditTime;
    private DateTime webuiTime;
    Builder() {
    }
    @Override
    public F5Offset.Builder type(String type) {
      // Failing fast here reports a null type at the call site rather than later in build().
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    /**
     * Time setters accept null, which clears a value set earlier on the same builder.
     */
    @Override
    public F5Offset.Builder gtmTime(@Nullable DateTime gtmTime) {
      this.gtmTime = gtmTime;
      return this;
    }
    @Override
    public F5Offset.Builder ltmTime(@Nullable DateTime ltmTime) {
      this.ltmTime = ltmTime;
      return this;
    }
    @Override
    public F5Offset.Builder daemonTime(@Nullable DateTime daemonTime) {
      this.daemonTime = daemonTime;
      return this;
    }
    @Override
    public F5Offset.Builder kernelTime(@Nullable DateTime kernelTime) {
      this.kernelTime = kernelTime;
      return this;
    }
    @Override
    public F5Offset.Builder mailTime(@Nullable DateTime mailTime) {
      this.mailTime = mailTime;
      return this;
    }
    @Override
    public F5Offset.Builder messagesTime(@Nullable DateTime messagesTime) {
      this.messagesTime = messagesTime;
      return this;
    }
    @Override
    public F5Offset.Builder securityTime(@Nullable DateTime securityTime) {
      this.securityTime = securityTime;
      return this;
    }
    @Override
    public F5Offset.Builder tmmTime(@Nullable DateTime tmmTime) {
      this.tmmTime = tmmTime;
      return this;
    }
    @Override
    public F5Offset.Builder userTime(@Nullable DateTime userTime) {
      this.userTime = userTime;
      return this;
    }
    @Override
    public F5Offset.Builder auditTime(@Nullable DateTime auditTime) {
      this.auditTime = auditTime;
      return this;
    }
    @Override
    public F5Offset.Builder webuiTime(@Nullable DateTime webuiTime) {
      this.webuiTime = webuiTime;
      return this;
    }
    @Override
    public F5Offset build() {
      // Only type is checked because the eleven time fields are @Nullable, so an unset one simply
      // stays null in the result. The message reads "Missing required properties: type".
      if (this.type == null) {
        String missing = " type";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_F5Offset(
          this.type,
          this.gtmTime,
          this.ltmTime,
          this.daemonTime,
          this.kernelTime,
          this.mailTime,
          this.messagesTime,
          this.securityTime,
          this.tmmTime,
          this.userTime,
          this.auditTime,
          this.webuiTime);
    }
  }

}
