/*
 * Immutable content-pack entity form of the script notification config. Every setting except type
 * is a ValueReference rather than a plain value, serialised under the same snake_case names. It is
 * built through the nested Builder, and toBuilder seeds a new Builder from an existing entity so
 * that single values can be replaced before building again. The builder rejects null at each
 * setter, build lists every field still unset, and equals and hashCode rely on all five fields
 * being non-null.
 */
package org.zennoren.enterprise.integrations.notifications.script;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.graylog2.contentpacks.model.entities.references.ValueReference;

final class AutoValue_ScriptEventNotificationConfigEntity extends ScriptEventNotificationConfigEntity {

  private final String type;

  private final ValueReference scriptPath;

  private final ValueReference scriptArgs;

  private final ValueReference scriptSendStdin;

  private final ValueReference scriptTimeout;

  private AutoValue_ScriptEventNotificationConfigEntity(
      String type,
      ValueReference scriptPath,
      ValueReference scriptArgs,
      ValueReference scriptSendStdin,
      ValueReference scriptTimeout) {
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
  public ValueReference scriptPath() {
    return scriptPath;
  }

  @JsonProperty(value = "script_args")
  @Override
  public ValueReference scriptArgs() {
    return scriptArgs;
  }

  @JsonProperty(value = "script_send_stdin")
  @Override
  public ValueReference scriptSendStdin() {
    return scriptSendStdin;
  }

  @JsonProperty(value = "script_timeout")
  @Override
  public ValueReference scriptTimeout() {
    return scriptTimeout;
  }

  @Override
  public String toString() {
    return "ScriptEventNotificationConfigEntity{"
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
    // Accepts any ScriptEventNotificationConfigEntity and compares its five accessor values.
    // scriptSendStdin is compared with equals here because it is a ValueReference, not a boolean.
    if (o instanceof ScriptEventNotificationConfigEntity) {
      ScriptEventNotificationConfigEntity that = (ScriptEventNotificationConfigEntity) o;
      return this.type.equals(that.type())
          && this.scriptPath.equals(that.scriptPath())
          && this.scriptArgs.equals(that.scriptArgs())
          && this.scriptSendStdin.equals(that.scriptSendStdin())
          && this.scriptTimeout.equals(that.scriptTimeout());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-by-1000003 and XOR mixing as the config class, with scriptSendStdin
    // hashed as an object.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= scriptPath.hashCode();
    h$ *= 1000003;
    h$ ^= scriptArgs.hashCode();
    h$ *= 1000003;
    h$ ^= scriptSendStdin.hashCode();
    h$ *= 1000003;
    h$ ^= scriptTimeout.hashCode();
    return h$;
  }

  @Override
  public ScriptEventNotificationConfigEntity.Builder toBuilder() {
    // The new builder holds the same ValueReference objects. Changing it leaves this entity
    // untouched, because the entity's fields are final.
    return new AutoValue_ScriptEventNotificationConfigEntity.Builder(this);
  }

  static final class Builder extends ScriptEventNotificationConfigEntity.Builder {
    private String type;
    private ValueReference scriptPath;
    private ValueReference scriptArgs;
    /**
     * There is no set bit as in the config builder; the flag is an object here, so null itself
     * marks it as unset.
     */
    private ValueReference scriptSendStdin;
    private ValueReference scriptTimeout;
    Builder() {
    }
    /**
     * Called only from toBuilder with this instance, whose fields already passed the non-null
     * check in build.
     */
    private Builder(ScriptEventNotificationConfigEntity source) {
      this.type = source.type();
      this.scriptPath = source.scriptPath();
      this.scriptArgs = source.scriptArgs();
      this.scriptSendStdin = source.scriptSendStdin();
      this.scriptTimeout = source.scriptTimeout();
    }
    @Override
    public ScriptEventNotificationConfigEntity.Builder type(String type) {
      // Rejecting null here keeps null meaning "never set" for the check in build.
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public ScriptEventNotificationConfigEntity.Builder scriptPath(ValueReference scriptPath) {
      if (scriptPath == null) {
        throw new NullPointerException("Null scriptPath");
      }
      this.scriptPath = scriptPath;
      return this;
    }
    @Override
    public ScriptEventNotificationConfigEntity.Builder scriptArgs(ValueReference scriptArgs) {
      if (scriptArgs == null) {
        throw new NullPointerException("Null scriptArgs");
      }
      this.scriptArgs = scriptArgs;
      return this;
    }
    @Override
    public ScriptEventNotificationConfigEntity.Builder scriptSendStdin(ValueReference scriptSendStdin) {
      if (scriptSendStdin == null) {
        throw new NullPointerException("Null scriptSendStdin");
      }
      this.scriptSendStdin = scriptSendStdin;
      return this;
    }
    @Override
    public ScriptEventNotificationConfigEntity.Builder scriptTimeout(ValueReference scriptTimeout) {
      if (scriptTimeout == null) {
        throw new NullPointerException("Null scriptTimeout");
      }
      this.scriptTimeout = scriptTimeout;
      return this;
    }
    @Override
    public ScriptEventNotificationConfigEntity build() {
      // All five fields must be set. With only type given, the message reads "Missing required
      // properties: scriptPath scriptArgs scriptSendStdin scriptTimeout".
      if (this.type == null
          || this.scriptPath == null
          || this.scriptArgs == null
          || this.scriptSendStdin == null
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
        if (this.scriptSendStdin == null) {
          missing.append(" scriptSendStdin");
        }
        if (this.scriptTimeout == null) {
          missing.append(" scriptTimeout");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ScriptEventNotificationConfigEntity(
          this.type,
          this.scriptPath,
          this.scriptArgs,
          this.scriptSendStdin,
          this.scriptTimeout);
    }
  }

}
