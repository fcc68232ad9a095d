/*
 * Immutable holder for the deletion job's trigger data: the job type, the tables to delete from,
 * an optional time range and a full-delete flag. The nested Builder collects values through
 * chained setters, and autoBuild checks that type, tableIdentifiers and fullDelete were given
 * before calling the private constructor, so instances are only created through the builder. The
 * accessors carry Jackson property names, so serialized trigger data uses snake_case keys and
 * writes the tables as a list of strings through the converter. equals and hashCode cover every
 * field and treat two null timestamps as equal.
 */
package org.zennoren.plugins.storage.server.archive;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.iceberg.catalog.TableIdentifier;

final class AutoValue_InstantArchivingDeletionJob_Data extends InstantArchivingDeletionJob.Data {

  private final String type;

  private final List<TableIdentifier> tableIdentifiers;

  /**
   * Null is allowed here because full deletions need no range. equals and hashCode therefore check
   * this field and timestampTo for null explicitly.
   */
  @Nullable
  private final Instant timestampFrom;

  @Nullable
  private final Instant timestampTo;

  private final boolean fullDelete;

  private AutoValue_InstantArchivingDeletionJob_Data(
      String type,
      List<TableIdentifier> tableIdentifiers,
      @Nullable Instant timestampFrom,
      @Nullable Instant timestampTo,
      boolean fullDelete) {
    this.type = type;
    this.tableIdentifiers = tableIdentifiers;
    this.timestampFrom = timestampFrom;
    this.timestampTo = timestampTo;
    this.fullDelete = fullDelete;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  /**
   * Written under "tables" as a list of strings through the converter, not as nested
   * TableIdentifier objects.
   */
  @JsonProperty("tables")
  @JsonSerialize(
    converter = org.zennoren.plugins.storage.common.iceberg.TableIdentifierConverter.ToListOfStrings.class
  )
  @Override
  public List<TableIdentifier> tableIdentifiers() {
    return tableIdentifiers;
  }

  @JsonProperty("timestamp_from")
  @Nullable
  @Override
  public Instant timestampFrom() {
    return timestampFrom;
  }

  @JsonProperty("timestamp_to")
  @Nullable
  @Override
  public Instant timestampTo() {
    return timestampTo;
  }

  @JsonProperty("full_delete")
  @Override
  public boolean fullDelete() {
    return fullDelete;
  }

  @Override
  public String toString() {
    return "Data{"
        + "type=" + type + ", "
        + "tableIdentifiers=" + tableIdentifiers + ", "
        + "timestampFrom=" + timestampFrom + ", "
        + "timestampTo=" + timestampTo + ", "
        + "fullDelete=" + fullDelete
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any InstantArchivingDeletionJob.Data and reads the other side through its accessors.
    // Equality therefore depends on the abstract type's properties, not on this concrete class.
    if (o instanceof InstantArchivingDeletionJob.Data) {
      InstantArchivingDeletionJob.Data that = (InstantArchivingDeletionJob.Data) o;
      return this.type.equals(that.type())
          && this.tableIdentifiers.equals(that.tableIdentifiers())
          && (this.timestampFrom == null ? that.timestampFrom() == null : this.timestampFrom.equals(that.timestampFrom()))
          && (this.timestampTo == null ? that.timestampTo() == null : this.timestampTo.equals(that.timestampTo()))
          && this.fullDelete == that.fullDelete();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash multiplies the running value by 1000003 and then XORs in the next field's hash, in
    // declaration order. A null timestamp contributes 0, and the boolean contributes 1231 or 1237,
    // the same values Boolean.hashCode uses. Reordering these steps changes every hash value.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.type.hashCode();
    h$ *= 1000003;
    h$ ^= this.tableIdentifiers.hashCode();
    h$ *= 1000003;
    h$ ^= (this.timestampFrom == null) ? 0 : this.timestampFrom.hashCode();
    h$ *= 1000003;
    h$ ^= (this.timestampTo == null) ? 0 : this.timestampTo.hashCode();
    h$ *= 1000003;
    h$ ^= this.fullDelete ? 1231 : 1237;
    return h$;
  }

  static final class Builder extends InstantArchivingDeletionJob.Data.Builder {

    private String type;

    private List<TableIdentifier> tableIdentifiers;

    private Instant timestampFrom;

    private Instant timestampTo;

    private boolean fullDelete;

    /**
     * Bit 0 records whether fullDelete was set, because a primitive boolean has no null value to
     * mark it as absent; autoBuild reads this bit.
     */
    private byte set$0;

    @Override
    public InstantArchivingDeletionJob.Data.Builder type(String type) {
      // Null is rejected when the setter is called, so the exception points at the caller rather
      // than surfacing later in autoBuild.
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }

    @Override
    public InstantArchivingDeletionJob.Data.Builder tableIdentifiers(List<TableIdentifier> tableIdentifiers) {
      if (tableIdentifiers == null) {
        throw new NullPointerException("Null tableIdentifiers");
      }
      this.tableIdentifiers = tableIdentifiers;
      return this;
    }

    /**
     * There is no null check because both timestamps are optional; passing null leaves the range
     * bound empty.
     */
    @Override
    public InstantArchivingDeletionJob.Data.Builder timestampFrom(@Nullable Instant timestampFrom) {
      this.timestampFrom = timestampFrom;
      return this;
    }

    @Override
    public InstantArchivingDeletionJob.Data.Builder timestampTo(@Nullable Instant timestampTo) {
      this.timestampTo = timestampTo;
      return this;
    }

    @Override
    public InstantArchivingDeletionJob.Data.Builder fullDelete(boolean fullDelete) {
      this.fullDelete = fullDelete;
      set$0 |= (byte) 1;
      return this;
    }

    @Override
    InstantArchivingDeletionJob.Data autoBuild() {
      // The build is refused if any required property is missing, and the message lists every
      // missing property. For example, a builder with only type set throws "Missing required
      // properties: tableIdentifiers fullDelete".
      if (set$0 != 1
          || this.type == null
          || this.tableIdentifiers == null) {
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.tableIdentifiers == null) {
          missing.append(" tableIdentifiers");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" fullDelete");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_InstantArchivingDeletionJob_Data(
          this.type,
          this.tableIdentifiers,
          this.timestampFrom,
          this.timestampTo,
          this.fullDelete);
    }
  }

}
