/*
 * Immutable holder for a restore job's trigger data: type, a single table, archive id and name, a
 * mandatory time range, a stream filter and a batch size. Values enter only through the nested
 * Builder. Its setters reject null references at once, and autoBuild refuses to build until all
 * eight properties are present. The accessors map to snake_case JSON keys, and the table is
 * written as one string through the converter. equals and hashCode compare every field without
 * null handling, because the builder guarantees that none of them is null.
 */
package org.zennoren.plugins.storage.server.archive;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;
import java.util.Set;

import org.apache.iceberg.catalog.TableIdentifier;

final class AutoValue_InstantArchivingRestoreJob_Data extends InstantArchivingRestoreJob.Data {

  private final String type;

  private final TableIdentifier tableIdentifier;

  private final String archiveId;

  private final String archiveName;

  private final Instant timestampFrom;

  private final Instant timestampTo;

  /**
   * Compared with Set.equals, so two filters that hold the same strings in a different iteration
   * order are equal.
   */
  private final Set<String> streamFilter;

  /**
   * A primitive int, so zero cannot be told apart from "never set"; the builder tracks whether it
   * was set in a separate bit.
   */
  private final int batchSize;

  private AutoValue_InstantArchivingRestoreJob_Data(
      String type,
      TableIdentifier tableIdentifier,
      String archiveId,
      String archiveName,
      Instant timestampFrom,
      Instant timestampTo,
      Set<String> streamFilter,
      int batchSize) {
    this.type = type;
    this.tableIdentifier = tableIdentifier;
    this.archiveId = archiveId;
    this.archiveName = archiveName;
    this.timestampFrom = timestampFrom;
    this.timestampTo = timestampTo;
    this.streamFilter = streamFilter;
    this.batchSize = batchSize;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  /**
   * Written as a single string under "table_identifier" through the ToString converter, unlike the
   * deletion data, which writes a list of tables.
   */
  @JsonProperty("table_identifier")
  @JsonSerialize(
    converter = org.zennoren.plugins.storage.common.iceberg.TableIdentifierConverter.ToString.class
  )
  @Override
  public TableIdentifier tableIdentifier() {
    return tableIdentifier;
  }

  @JsonProperty("archive_id")
  @Override
  public String archiveId() {
    return archiveId;
  }

  @JsonProperty("archive_name")
  @Override
  public String archiveName() {
    return archiveName;
  }

  @JsonProperty("timestamp_from")
  @Override
  public Instant timestampFrom() {
    return timestampFrom;
  }

  @JsonProperty("timestamp_to")
  @Override
  public Instant timestampTo() {
    return timestampTo;
  }

  @JsonProperty("stream_filter")
  @Override
  public Set<String> streamFilter() {
    return streamFilter;
  }

  @JsonProperty("batch_size")
  @Override
  public int batchSize() {
    return batchSize;
  }

  @Override
  public String toString() {
    return "Data{"
        + "type=" + type + ", "
        + "tableIdentifier=" + tableIdentifier + ", "
        + "archiveId=" + archiveId + ", "
        + "archiveName=" + archiveName + ", "
        + "timestampFrom=" + timestampFrom + ", "
        + "timestampTo=" + timestampTo + ", "
        + "streamFilter=" + streamFilter + ", "
        + "batchSize=" + batchSize
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof InstantArchivingRestoreJob.Data) {
      InstantArchivingRestoreJob.Data that = (InstantArchivingRestoreJob.Data) o;
      // Every field on this side is known to be non-null, so each one calls equals directly. If
      // the other side's accessor returns null, that comparison simply yields false.
      return this.type.equals(that.type())
          && this.tableIdentifier.equals(that.tableIdentifier())
          && this.archiveId.equals(that.archiveId())
          && this.archiveName.equals(that.archiveName())
          && this.timestampFrom.equals(that.timestampFrom())
          && this.timestampTo.equals(that.timestampTo())
          && this.streamFilter.equals(that.streamFilter())
          && this.batchSize == that.batchSize();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-by-1000003-then-XOR scheme as the other data classes. batchSize is
    // mixed in as its own int value, so a batch size of 500 contributes exactly 500 to the XOR.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.type.hashCode();
    h$ *= 1000003;
    h$ ^= this.tableIdentifier.hashCode();
    h$ *= 1000003;
    h$ ^= this.archiveId.hashCode();
    h$ *= 1000003;
    h$ ^= this.archiveName.hashCode();
    h$ *= 1000003;
    h$ ^= this.timestampFrom.hashCode();
    h$ *= 1000003;
    h$ ^= this.timestampTo.hashCode();
    h$ *= 1000003;
    h$ ^= this.streamFilter.hashCode();
    h$ *= 1000003;
    h$ ^= this.batchSize;
    return h$;
  }

  static final class Builder extends InstantArchivingRestoreJob.Data.Builder {

    private String type;

    private TableIdentifier tableIdentifier;

    private String archiveId;

    private String archiveName;

    private Instant timestampFrom;

    private Instant timestampTo;

    private Set<String> streamFilter;

    private int batchSize;

    /**
     * Bit 0 records whether batchSize was set, since its default of 0 could also be a value the
     * caller passed deliberately.
     */
    private byte set$0;

    @Override
    public InstantArchivingRestoreJob.Data.Builder type(String type) {
      // Each reference setter fails fast on null, so autoBuild only needs to detect properties
      // that were never set.
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }

    @Override
    public InstantArchivingRestoreJob.Data.Builder tableIdentifier(TableIdentifier tableIdentifier) {
      if (tableIdentifier == null) {
        throw new NullPointerException("Null tableIdentifier");
      }
      this.tableIdentifier = tableIdentifier;
      return this;
    }

    @Override
    public InstantArchivingRestoreJob.Data.Builder archiveId(String archiveId) {
      if (archiveId == null) {
        throw new NullPointerException("Null archiveId");
      }
      this.archiveId = archiveId;
      return this;
    }

    @Override
    public InstantArchivingRestoreJob.Data.Builder archiveName(String archiveName) {
      if (archiveName == null) {
        throw new NullPointerException("Null archiveName");
      }
      this.archiveName = archiveName;
      return this;
    }

    /**
     * Unlike the deletion data, both ends of the time range are required here and can never be
     * null.
     */
    @Override
    public InstantArchivingRestoreJob.Data.Builder timestampFrom(Instant timestampFrom) {
      if (timestampFrom == null) {
        throw new NullPointerException("Null timestampFrom");
      }
      this.timestampFrom = timestampFrom;
      return this;
    }

    @Override
    public InstantArchivingRestoreJob.Data.Builder timestampTo(Instant timestampTo) {
      if (timestampTo == null) {
        throw new NullPointerException("Null timestampTo");
      }
      this.timestampTo = timestampTo;
      return this;
    }

    @Override
    public InstantArchivingRestoreJob.Data.Builder streamFilter(Set<String> streamFilter) {
      if (streamFilter == null) {
        throw new NullPointerException("Null streamFilter");
      }
      this.streamFilter = streamFilter;
      return this;
    }

    @Override
    public InstantArchivingRestoreJob.Data.Builder batchSize(int batchSize) {
      // No range check is made, so any int, including zero or a negative number, is accepted; the
      // only thing recorded is that a value was given.
      this.batchSize = batchSize;
      set$0 |= (byte) 1;
      return this;
    }

    @Override
    InstantArchivingRestoreJob.Data autoBuild() {
      // Validation passes only when the batchSize bit is set and every reference field is
      // non-null. For example, a builder missing streamFilter and batchSize throws "Missing
      // required properties: streamFilter batchSize".
      if (set$0 != 1
          || this.type == null
          || this.tableIdentifier == null
          || this.archiveId == null
          || this.archiveName == null
          || this.timestampFrom == null
          || this.timestampTo == null
          || this.streamFilter == null) {
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.tableIdentifier == null) {
          missing.append(" tableIdentifier");
        }
        if (this.archiveId == null) {
          missing.append(" archiveId");
        }
        if (this.archiveName == null) {
          missing.append(" archiveName");
        }
        if (this.timestampFrom == null) {
          missing.append(" timestampFrom");
        }
        if (this.timestampTo == null) {
          missing.append(" timestampTo");
        }
        if (this.streamFilter == null) {
          missing.append(" streamFilter");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" batchSize");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Reached only after validation, so the constructor always receives a complete set of
      // values.
      return new AutoValue_InstantArchivingRestoreJob_Data(
          this.type,
          this.tableIdentifier,
          this.archiveId,
          this.archiveName,
          this.timestampFrom,
          this.timestampTo,
          this.streamFilter,
          this.batchSize);
    }
  }

}
