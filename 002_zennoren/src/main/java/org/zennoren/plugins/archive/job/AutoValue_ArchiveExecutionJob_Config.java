/*
 * Immutable configuration for an archive execution job, holding a type string and an archive
 * action that Jackson writes as "type" and "archive_action". Instances come only from the nested
 * Builder, whose setters reject null and whose autoBuild refuses to finish until both properties
 * are set. Equality and hashing use both fields.
 */
package org.zennoren.plugins.archive.job;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotNull;

@SuppressWarnings("nullness")
final class AutoValue_ArchiveExecutionJob_Config extends ArchiveExecutionJob.Config {

  private final String type;

  private final ArchiveExecutionJob.@NotNull Action archiveAction;

  /**
   * Private, so the Builder is the only way in and both fields are never null once built.
   */
  private AutoValue_ArchiveExecutionJob_Config(
      String type,
      ArchiveExecutionJob.@NotNull Action archiveAction) {
    this.type = type;
    this.archiveAction = archiveAction;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("archive_action")
  @Override
  public ArchiveExecutionJob.@NotNull Action archiveAction() {
    return archiveAction;
  }

  @Override
  public String toString() {
    return "Config{"
        + "type=" + type + ", "
        + "archiveAction=" + archiveAction
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equal to any Config implementation with matching accessor values, not only to this class.
    if (o instanceof ArchiveExecutionJob.Config) {
      ArchiveExecutionJob.Config that = (ArchiveExecutionJob.Config) o;
      return type.equals(that.type())
          && archiveAction.equals(that.archiveAction());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field's hash is folded in by multiplying by 1000003 and XOR-ing, in the same field
    // order equals uses; a new field must be added to both.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= archiveAction.hashCode();
    return h$;
  }

  static final class Builder extends ArchiveExecutionJob.Config.Builder {
    private String type;
    private ArchiveExecutionJob.@NotNull Action archiveAction;
    Builder() {
    }
    @Override
    public ArchiveExecutionJob.Config.Builder type(String type) {
      // Rejecting null here means a null field in the builder always means "never set", which
      // autoBuild relies on.
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public ArchiveExecutionJob.Config.Builder archiveAction(ArchiveExecutionJob.@NotNull Action archiveAction) {
      if (archiveAction == null) {
        throw new NullPointerException("Null archiveAction");
      }
      this.archiveAction = archiveAction;
      return this;
    }
    @Override
    ArchiveExecutionJob.Config autoBuild() {
      // Every missing property is named, e.g. with neither set the message is "Missing required
      // properties: type archiveAction".
      if (this.type == null || this.archiveAction == null) {
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.archiveAction == null) {
          missing.append(" archiveAction");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ArchiveExecutionJob_Config(
          this.type,
          this.archiveAction);
    }
  }

}
