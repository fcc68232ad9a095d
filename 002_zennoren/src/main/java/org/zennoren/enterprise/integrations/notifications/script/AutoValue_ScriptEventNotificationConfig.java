/*
 * Immutable value that holds a script notification's type, script path, arguments, stdin flag and
 * timeout, exposed under snake_case JSON property names. Instances come only from the nested
 * Builder. Its build method checks that each string was given and that the boolean was set
 * explicitly, then calls the private constructor. equals and hashCode cover all five fields, so
 * two configs with equal values behave as the same map key.
 */
package org.zennoren.enterprise.integrations.notifications.script;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_ScriptEventNotificationConfig extends ScriptEventNotificationConfig {

  private final String type;

  private final String scriptPath;

  private final String scriptArgs;

  private final boolean scriptSendStdin;

  private final String scriptTimeout;

  private AutoValue_ScriptEventNotificationConfig(
      String type,
      String scriptPath,
      String scriptArgs,
      boolean scriptSendStdin,
      String scriptTimeout) {
    this.type = type;
    this.scriptPath = scriptPath;
    this.scriptArgs = scriptArgs;
    this.scriptSendStdin = scriptSendStdin;
    this.scriptTimeout = scriptTimeout;
  }

  @JsonProperty(value = "type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty(value = "script_path")
  @Override
  public String scriptPath() {
    return scriptPath;
  }

  @JsonProperty(value = "script_args")
  @Override
  public String scriptArgs() {
    return scriptArgs;
  }

  @JsonProperty(value = "script_send_stdin")
  @Override
  public boolean scriptSendStdin() {
    return scriptSendStdin;
  }

  @JsonProperty(value = "script_timeout")
  @Override
  public String scriptTimeout() {
    return scriptTimeout;
  }

  @Override
  public String toString() {
    return "ScriptEventNotificationConfig{"
        + "type=" + type + ", "
        + "scriptPath=" + scriptPath + ", "
        + "scriptArgs=" + scriptArgs + ", "
        + "scriptSendStdin=" + scriptSendStdin + ", "
        + "scriptTimeout=" + scriptTimeout
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any ScriptEventNotificationConfig and compares it through its accessors. The fields
    // can be dereferenced without null checks because build rejects null values.
    if (o instanceof ScriptEventNotificationConfig) {
      ScriptEventNotificationConfig that = (ScriptEventNotificationConfig) o;
      return this.type.equals(that.type())
          && this.scriptPath.equals(that.scriptPath())
          && this.scriptArgs.equals(that.scriptArgs())
          && this.scriptSendStdin == that.scriptSendStdin()
          && this.scriptTimeout.equals(that.scriptTimeout());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is mixed in by multiplying by 1000003 and XORing the field's hash. The boolean
    // contributes 1231 for true and 1237 for false, the same values that Boolean.hashCode uses.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= scriptPath.hashCode();
    h$ *= 1000003;
    h$ ^= scriptArgs.hashCode();
    h$ *= 1000003;
    h$ ^= scriptSendStdin ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= scriptTimeout.hashCode();
    return h$;
  }

  static final class Builder extends ScriptEventNotificationConfig.Builder {
    private String type;
    private String scriptPath;
    private String scriptArgs;
    private boolean scriptSendStdin;
    private String scriptTimeout;
    /**
     * Bit 1 records whether scriptSendStdin was called, because a primitive boolean has no null to
     * mark it as unset.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public ScriptEventNotificationConfig.Builder type(String type) {
      // Null is refused at once with a NullPointerException, so build only has to detect setters
      // that were never called.
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public ScriptEventNotificationConfig.Builder scriptPath(String scriptPath) {
      if (scriptPath == null) {
        throw new NullPointerException("Null scriptPath");
      }
      this.scriptPath = scriptPath;
      return this;
    }
    @Override
    public ScriptEventNotificationConfig.Builder scriptArgs(String scriptArgs) {
      if (scriptArgs == null) {
        throw new NullPointerException("Null scriptArgs");
      }
      this.scriptArgs = scriptArgs;
      return this;
    }
    @Override
    public ScriptEventNotificationConfig.Builder scriptSendStdin(boolean scriptSendStdin) {
      this.scriptSendStdin = scriptSendStdin;
      // Setting false still counts as set: scriptSendStdin(false) changes set$0 from 0 to 1.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public ScriptEventNotificationConfig.Builder scriptTimeout(String scriptTimeout) {
      if (scriptTimeout == null) {
        throw new NullPointerException("Null scriptTimeout");
      }
      this.scriptTimeout = scriptTimeout;
      return this;
    }
    @Override
    public ScriptEventNotificationConfig build() {
      // set$0 must be exactly 1. For example, with type and scriptTimeout unset and the flag never
      // set, the message is "Missing required properties: type scriptSendStdin scriptTimeout".
      if (set$0 != 1
          || this.type == null
          || this.scriptPath == null
          || this.scriptArgs == null
          || this.scriptTimeout == null) {
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.scriptPath == null) {
          missing.append(" scriptPath");
        }
        if (this.scriptArgs == null) {
          missing.append(" scriptArgs");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" scriptSendStdin");
        }
        if (this.scriptTimeout == null) {
          missing.append(" scriptTimeout");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ScriptEventNotificationConfig(
          this.type,
          this.scriptPath,
          this.scriptArgs,
          this.scriptSendStdin,
          this.scriptTimeout);
    }
  }

}
