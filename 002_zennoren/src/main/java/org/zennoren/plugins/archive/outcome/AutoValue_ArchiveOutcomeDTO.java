/*
 * Concrete immutable ArchiveOutcomeDTO, built through its nested Builder, with equality and
 * hashing over all six properties. The builder treats null as "not set" for object properties and
 * uses the bit in set$0 for the primitive activeError. build() refuses to construct a value until
 * every property except id is present. toBuilder() copies a value back into a builder with every
 * property marked set.
 */
package org.zennoren.plugins.archive.outcome;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_ArchiveOutcomeDTO extends ArchiveOutcomeDTO {

  /**
   * id is the only field that may hold null; build() guarantees the others are non-null.
   */
  @Nullable
  private final String id;
  private final ArchiveOutcomeDTO.Outcome outcome;
  private final String indexName;
  private final DateTime archiveDate;
  private final String message;
  private final boolean activeError;

  private AutoValue_ArchiveOutcomeDTO(
      @Nullable String id,
      ArchiveOutcomeDTO.Outcome outcome,
      String indexName,
      DateTime archiveDate,
      String message,
      boolean activeError) {
    this.id = id;
    this.outcome = outcome;
    this.indexName = indexName;
    this.archiveDate = archiveDate;
    this.message = message;
    this.activeError = activeError;
  }

  @Nullable
  @Id
  @ObjectId
  @JsonProperty(ID)
  @Override
  public String id() {
    return id;
  }

  @JsonProperty(OUTCOME)
  @Override
  public ArchiveOutcomeDTO.Outcome outcome() {
    return outcome;
  }

  @JsonProperty(INDEX_NAME)
  @Override
  public String indexName() {
    return indexName;
  }

  @JsonProperty(ARCHIVE_DATE)
  @Override
  public DateTime archiveDate() {
    return archiveDate;
  }

  @JsonProperty(MESSAGE)
  @Override
  public String message() {
    return message;
  }

  @JsonProperty(ACTIVE_ERROR)
  @Override
  public boolean activeError() {
    return activeError;
  }

  @Override
  public String toString() {
    return "ArchiveOutcomeDTO{"
        + "id=" + id + ", "
        + "outcome=" + outcome + ", "
        + "indexName=" + indexName + ", "
        + "archiveDate=" + archiveDate + ", "
        + "message=" + message + ", "
        + "activeError=" + activeError
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ArchiveOutcomeDTO) {
      ArchiveOutcomeDTO that = (ArchiveOutcomeDTO) o;
      // Only id needs a null-safe comparison; the other object fields were checked non-null in
      // build(). The other side is read through accessors, so any ArchiveOutcomeDTO implementation
      // can compare equal.
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
           && this.outcome.equals(that.outcome())
           && this.indexName.equals(that.indexName())
           && this.archiveDate.equals(that.archiveDate())
           && this.message.equals(that.message())
           && this.activeError == that.activeError();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each property is folded in by multiplying by 1000003 and then XOR-ing its hash, in the same
    // order as equals. Int overflow only wraps, which is harmless for a hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.id == null ? 0 : this.id.hashCode();
    h$ *= 1000003;
    h$ ^= this.outcome.hashCode();
    h$ *= 1000003;
    h$ ^= this.indexName.hashCode();
    h$ *= 1000003;
    h$ ^= this.archiveDate.hashCode();
    h$ *= 1000003;
    h$ ^= this.message.hashCode();
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
    h$ ^= this.activeError ? 1231 : 1237;
    return h$;
  }

  @Override
  public ArchiveOutcomeDTO.Builder toBuilder() {
    return new AutoValue_ArchiveOutcomeDTO.Builder(this);
  }

  static final class Builder extends ArchiveOutcomeDTO.Builder {
    private String id;
    private ArchiveOutcomeDTO.Outcome outcome;
    private String indexName;
    private DateTime archiveDate;
    private String message;
    private boolean activeError;
    /**
     * Bit 0 records whether activeError was set. A primitive boolean has no null to mark it as
     * absent, and false would be indistinguishable from unset.
     */
    private byte set$0;
    Builder() {
    }
    private Builder(ArchiveOutcomeDTO source) {
      this.id = source.id();
      this.outcome = source.outcome();
      this.indexName = source.indexName();
      this.archiveDate = source.archiveDate();
      this.message = source.message();
      this.activeError = source.activeError();
      // Every property is copied from an existing value, activeError included, so its bit is set
      // right away.
      set$0 = (byte) 1;
    }
    @Override
    public ArchiveOutcomeDTO.Builder id(String id) {
      // No null check here, unlike the other setters, because id is optional.
      this.id = id;
      return this;
    }
    @Override
    public ArchiveOutcomeDTO.Builder outcome(ArchiveOutcomeDTO.Outcome outcome) {
      if (outcome == null) {
        throw new NullPointerException("Null outcome");
      }
      this.outcome = outcome;
      return this;
    }
    @Override
    public ArchiveOutcomeDTO.Builder indexName(String indexName) {
      if (indexName == null) {
        throw new NullPointerException("Null indexName");
      }
      this.indexName = indexName;
      return this;
    }
    @Override
    public ArchiveOutcomeDTO.Builder archiveDate(DateTime archiveDate) {
      if (archiveDate == null) {
        throw new NullPointerException("Null archiveDate");
      }
      this.archiveDate = archiveDate;
      return this;
    }
    @Override
    public ArchiveOutcomeDTO.Builder message(String message) {
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }
    @Override
    public ArchiveOutcomeDTO.Builder activeError(boolean activeError) {
      this.activeError = activeError;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public ArchiveOutcomeDTO build() {
      // Only bit 0 of set$0 is ever used, so 1 means activeError was supplied.
      if (set$0 != 1
          || this.outcome == null
          || this.indexName == null
          || this.archiveDate == null
          || this.message == null) {
        // All missing names are collected before throwing. For example, a builder with only
        // indexName and message set fails with "Missing required properties: outcome archiveDate
        // activeError".
        StringBuilder missing = new StringBuilder();
        if (this.outcome == null) {
          missing.append(" outcome");
        }
        if (this.indexName == null) {
          missing.append(" indexName");
        }
        if (this.archiveDate == null) {
          missing.append(" archiveDate");
        }
        if (this.message == null) {
          missing.append(" message");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" activeError");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ArchiveOutcomeDTO(
          this.id,
          this.outcome,
          this.indexName,
          this.archiveDate,
          this.message,
          this.activeError);
    }
  }

}
