/*
 * Immutable trigger data for an archive execution job: type, backend ID, archive ID, index archive
 * metadata and the archive action, written by Jackson as "type", "backend_id", "archive_id",
 * "archive_metadata" and "archive_action". ArchivingJobResourceHandler reads archiveMetadata and
 * archiveAction from it to build the job description and progress text. Objects are built only
 * through the nested Builder, which rejects null setter arguments and makes autoBuild fail until
 * all five properties are set. equals, hashCode and toString all cover all five fields.
 */
package org.zennoren.plugins.archive.job;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;

@SuppressWarnings("nullness")
final class AutoValue_ArchiveExecutionJob_Data extends ArchiveExecutionJob.Data {

  private final String type;

  private final String backendId;

  private final String archiveId;

  private final IndexArchiveMetadata archiveMetadata;

  private final ArchiveExecutionJob.Action archiveAction;

  /**
   * Private, so only the Builder creates instances and none of the five fields is ever null.
   */
  private AutoValue_ArchiveExecutionJob_Data(
      String type,
      String backendId,
      String archiveId,
      IndexArchiveMetadata archiveMetadata,
      ArchiveExecutionJob.Action archiveAction) {
    this.type = type;
    this.backendId = backendId;
    this.archiveId = archiveId;
    this.archiveMetadata = archiveMetadata;
    this.archiveAction = archiveAction;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("backend_id")
  @Override
  public String backendId() {
    return backendId;
  }

  @JsonProperty("archive_id")
  @Override
  public String archiveId() {
    return archiveId;
  }

  @JsonProperty("archive_metadata")
  @Override
  public IndexArchiveMetadata archiveMetadata() {
    return archiveMetadata;
  }

  @JsonProperty("archive_action")
  @Override
  public ArchiveExecutionJob.Action archiveAction() {
    return archiveAction;
  }

  @Override
  public String toString() {
    // The metadata is shown through its own toString, so its detail depends on
    // IndexArchiveMetadata.
    return "Data{"
        + "type=" + type + ", "
        + "backendId=" + backendId + ", "
        + "archiveId=" + archiveId + ", "
        + "archiveMetadata=" + archiveMetadata + ", "
        + "archiveAction=" + archiveAction
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any Data implementation through its accessors, so other subclasses can be
    // equal to this one.
    if (o instanceof ArchiveExecutionJob.Data) {
      ArchiveExecutionJob.Data that = (ArchiveExecutionJob.Data) o;
      // Metadata equality is delegated to IndexArchiveMetadata.equals.
      return type.equals(that.type())
          && backendId.equals(that.backendId())
          && archiveId.equals(that.archiveId())
          && archiveMetadata.equals(that.archiveMetadata())
          && archiveAction.equals(that.archiveAction());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same multiply-by-1000003-then-XOR fold as equals' field order; keep the two in step when
    // fields change.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= backendId.hashCode();
    h$ *= 1000003;
    h$ ^= archiveId.hashCode();
    h$ *= 1000003;
    h$ ^= archiveMetadata.hashCode();
    h$ *= 1000003;
    h$ ^= archiveAction.hashCode();
    return h$;
  }

  /**
   * Mutable; every field starts null and stays null until its setter is called, and setters may be
   * called again to overwrite.
   */
  static final class Builder extends ArchiveExecutionJob.Data.Builder {
    private String type;
    private String backendId;
    private String archiveId;
    private IndexArchiveMetadata archiveMetadata;
    private ArchiveExecutionJob.Action archiveAction;
    Builder() {
    }
    @Override
    public ArchiveExecutionJob.Data.Builder type(String type) {
      // Null is refused at once, so autoBuild can treat a null field as "not set".
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public ArchiveExecutionJob.Data.Builder backendId(String backendId) {
      if (backendId == null) {
        throw new NullPointerException("Null backendId");
      }
      this.backendId = backendId;
      return this;
    }
    @Override
    public ArchiveExecutionJob.Data.Builder archiveId(String archiveId) {
      if (archiveId == null) {
        throw new NullPointerException("Null archiveId");
      }
      this.archiveId = archiveId;
      return this;
    }
    @Override
    public ArchiveExecutionJob.Data.Builder archiveMetadata(IndexArchiveMetadata archiveMetadata) {
      if (archiveMetadata == null) {
        throw new NullPointerException("Null archiveMetadata");
      }
      this.archiveMetadata = archiveMetadata;
      return this;
    }
    @Override
    public ArchiveExecutionJob.Data.Builder archiveAction(ArchiveExecutionJob.Action archiveAction) {
      if (archiveAction == null) {
        throw new NullPointerException("Null archiveAction");
      }
      this.archiveAction = archiveAction;
      return this;
    }
    @Override
    ArchiveExecutionJob.Data autoBuild() {
      // All five fields are checked before anything is built, so a partial object never escapes.
      if (this.type == null
          || this.backendId == null
          || this.archiveId == null
          || this.archiveMetadata == null
          || this.archiveAction == null) {
        // Every absent property is listed, e.g. with backendId and archiveMetadata unset the
        // message is "Missing required properties: backendId archiveMetadata".
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.backendId == null) {
          missing.append(" backendId");
        }
        if (this.archiveId == null) {
          missing.append(" archiveId");
        }
        if (this.archiveMetadata == null) {
          missing.append(" archiveMetadata");
        }
        if (this.archiveAction == null) {
          missing.append(" archiveAction");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ArchiveExecutionJob_Data(
          this.type,
          this.backendId,
          this.archiveId,
          this.archiveMetadata,
          this.archiveAction);
    }
  }

}
