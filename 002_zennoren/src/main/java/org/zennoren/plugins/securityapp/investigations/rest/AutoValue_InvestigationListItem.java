/*
 * Summarizes an investigation for listing: id, archived flag, name, optional priority, status and
 * assignee, and the two timestamps, without the searches, dashboards, events, logs and notes that
 * InvestigationDetails carries. Values are built only through the nested Builder. Its setters
 * reject null for required properties, and build reports all unset required properties together.
 * Unlike InvestigationDetails, id is required here and there is no toBuilder, so each instance
 * starts from an empty builder.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_InvestigationListItem extends InvestigationListItem {

  /**
   * Required and non-null, unlike the nullable id of InvestigationDetails; equals and hashCode
   * call its methods directly.
   */
  private final String id;

  private final boolean archived;

  private final String name;

  private final @Nullable Integer priority;

  private final @Nullable String status;

  private final @Nullable String assignedTo;

  private final DateTime createdAt;

  private final DateTime updatedAt;

  /**
   * Private; Builder.build is the only caller, after it has checked that id, archived, name and
   * both timestamps were set.
   */
  private AutoValue_InvestigationListItem(
      String id,
      boolean archived,
      String name,
      @Nullable Integer priority,
      @Nullable String status,
      @Nullable String assignedTo,
      DateTime createdAt,
      DateTime updatedAt) {
    this.id = id;
    this.archived = archived;
    this.name = name;
    this.priority = priority;
    this.status = status;
    this.assignedTo = assignedTo;
    this.createdAt = createdAt;
    this.updatedAt = updatedAt;
  }

  /**
   * MongoJack maps this to the document's _id, stored as an ObjectId.
   */
  @Id
  @ObjectId
  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("archived")
  @Override
  public boolean archived() {
    return archived;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("priority")
  @Override
  public @Nullable Integer priority() {
    return priority;
  }

  @JsonProperty("status")
  @Override
  public @Nullable String status() {
    return status;
  }

  @JsonProperty("assigned_to")
  @Override
  public @Nullable String assignedTo() {
    return assignedTo;
  }

  @JsonProperty("created_at")
  @Override
  public DateTime createdAt() {
    return createdAt;
  }

  @JsonProperty("updated_at")
  @Override
  public DateTime updatedAt() {
    return updatedAt;
  }

  @Override
  public String toString() {
    return "InvestigationListItem{"
        + "id=" + id + ", "
        + "archived=" + archived + ", "
        + "name=" + name + ", "
        + "priority=" + priority + ", "
        + "status=" + status + ", "
        + "assignedTo=" + assignedTo + ", "
        + "createdAt=" + createdAt + ", "
        + "updatedAt=" + updatedAt
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any InvestigationListItem through its accessors, comparing all eight fields, with
    // null-safe checks only for the three optional ones.
    if (o instanceof InvestigationListItem) {
      InvestigationListItem that = (InvestigationListItem) o;
      return this.id.equals(that.id())
          && this.archived == that.archived()
          && this.name.equals(that.name())
          && (this.priority == null ? that.priority() == null : this.priority.equals(that.priority()))
          && (this.status == null ? that.status() == null : this.status.equals(that.status()))
          && (this.assignedTo == null ? that.assignedTo() == null : this.assignedTo.equals(that.assignedTo()))
          && this.createdAt.equals(that.createdAt())
          && this.updatedAt.equals(that.updatedAt());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes fields in declaration order: multiply by 1000003, then XOR each hash, with nulls as 0
    // and archived as 1231 or 1237.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.archived ? 1231 : 1237;
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    h ^= (priority == null) ? 0 : this.priority.hashCode();
    h *= 1000003;
    h ^= (status == null) ? 0 : this.status.hashCode();
    h *= 1000003;
    h ^= (assignedTo == null) ? 0 : this.assignedTo.hashCode();
    h *= 1000003;
    h ^= this.createdAt.hashCode();
    h *= 1000003;
    h ^= this.updatedAt.hashCode();
    return h;
  }

  static final class Builder extends InvestigationListItem.Builder {
    private String id;
    private boolean archived;
    private String name;
    private Integer priority;
    private String status;
    private String assignedTo;
    private DateTime createdAt;
    private DateTime updatedAt;
    /**
     * Bit 1 marks archived as set, because a primitive boolean defaults to false and cannot show
     * whether it was ever given.
     */
    private byte set$0;
    @Override
    public InvestigationListItem.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public InvestigationListItem.Builder archived(boolean archived) {
      this.archived = archived;
      // Set by any call, including archived(false); the bit is never cleared.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public InvestigationListItem.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public InvestigationListItem.Builder priority(@Nullable Integer priority) {
      this.priority = priority;
      return this;
    }
    @Override
    public InvestigationListItem.Builder status(@Nullable String status) {
      this.status = status;
      return this;
    }
    @Override
    public InvestigationListItem.Builder assignedTo(@Nullable String assignedTo) {
      this.assignedTo = assignedTo;
      return this;
    }
    @Override
    public InvestigationListItem.Builder createdAt(DateTime createdAt) {
      if (createdAt == null) {
        throw new NullPointerException("Null createdAt");
      }
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public InvestigationListItem.Builder updatedAt(DateTime updatedAt) {
      if (updatedAt == null) {
        throw new NullPointerException("Null updatedAt");
      }
      this.updatedAt = updatedAt;
      return this;
    }
    @Override
    public InvestigationListItem build() {
      // set$0 must be exactly 1, and id, name and both timestamps must be non-null; priority,
      // status and assignedTo are never checked.
      if (set$0 != 1
          || this.id == null
          || this.name == null
          || this.createdAt == null
          || this.updatedAt == null) {
        StringBuilder missing = new StringBuilder();
        // Missing names are listed in declaration order. new Builder().build() with nothing set
        // fails with "Missing required properties: id archived name createdAt updatedAt".
        if (this.id == null) {
          missing.append(" id");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" archived");
        }
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.createdAt == null) {
          missing.append(" createdAt");
        }
        if (this.updatedAt == null) {
          missing.append(" updatedAt");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_InvestigationListItem(
          this.id,
          this.archived,
          this.name,
          this.priority,
          this.status,
          this.assignedTo,
          this.createdAt,
          this.updatedAt);
    }
  }

}
