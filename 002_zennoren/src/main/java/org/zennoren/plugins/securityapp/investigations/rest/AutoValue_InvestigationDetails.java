/*
 * Represents one investigation in full: id, archive flag, name, optional priority, status and
 * assignee, timestamps, and the attached searches, dashboards, events, evidence logs and notes.
 * Values are immutable and made through the nested Builder, either fresh or through toBuilder.
 * toBuilder seeds a builder from an existing instance so a caller can change a few fields and
 * rebuild. Setters for non-null properties throw NullPointerException on null, and build throws
 * IllegalStateException naming every required property left unset. Accessors carry Jackson keys,
 * and id also carries MongoJack annotations that map it to the stored document's _id.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.zennoren.events.event.EventDto;
import org.zennoren.plugins.securityapp.investigations.model.EvidenceLog;
import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_InvestigationDetails extends InvestigationDetails {

  /**
   * May be null, and equals and hashCode treat a null id as a value of its own, hashing it as 0.
   */
  private final @Nullable String id;

  /**
   * A primitive, so the builder cannot use null to tell "unset" apart; it tracks this with bit 1
   * of set$0 instead.
   */
  private final boolean archived;

  private final String name;

  private final @Nullable Integer priority;

  private final @Nullable String status;

  private final @Nullable String assignedTo;

  private final DateTime createdAt;

  private final DateTime updatedAt;

  /**
   * None of the collection fields is ever null in a built instance, because their setters and
   * build reject null; empty collections are accepted.
   */
  private final List<ViewDetails> searches;

  private final List<ViewDetails> dashboards;

  private final List<EventDto> events;

  private final Set<EvidenceLog> logs;

  private final List<NoteDetails> notes;

  /**
   * Only build calls this, after checking every required value, so the rest of the class
   * dereferences name, the timestamps and the collections without null checks.
   */
  private AutoValue_InvestigationDetails(
      @Nullable String id,
      boolean archived,
      String name,
      @Nullable Integer priority,
      @Nullable String status,
      @Nullable String assignedTo,
      DateTime createdAt,
      DateTime updatedAt,
      List<ViewDetails> searches,
      List<ViewDetails> dashboards,
      List<EventDto> events,
      Set<EvidenceLog> logs,
      List<NoteDetails> notes) {
    this.id = id;
    this.archived = archived;
    this.name = name;
    this.priority = priority;
    this.status = status;
    this.assignedTo = assignedTo;
    this.createdAt = createdAt;
    this.updatedAt = updatedAt;
    this.searches = searches;
    this.dashboards = dashboards;
    this.events = events;
    this.logs = logs;
    this.notes = notes;
  }

  /**
   * MongoJack treats this as the document's _id and stores it as an ObjectId, while Java code and
   * JSON see a String.
   */
  @Id
  @ObjectId
  @JsonProperty("id")
  @Override
  public @Nullable String id() {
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

  @JsonProperty("searches")
  @Override
  public List<ViewDetails> searches() {
    return searches;
  }

  @JsonProperty("dashboards")
  @Override
  public List<ViewDetails> dashboards() {
    return dashboards;
  }

  @JsonProperty("events")
  @Override
  public List<EventDto> events() {
    return events;
  }

  @JsonProperty("logs")
  @Override
  public Set<EvidenceLog> logs() {
    return logs;
  }

  @JsonProperty("notes")
  @Override
  public List<NoteDetails> notes() {
    return notes;
  }

  @Override
  public String toString() {
    return "InvestigationDetails{"
        + "id=" + id + ", "
        + "archived=" + archived + ", "
        + "name=" + name + ", "
        + "priority=" + priority + ", "
        + "status=" + status + ", "
        + "assignedTo=" + assignedTo + ", "
        + "createdAt=" + createdAt + ", "
        + "updatedAt=" + updatedAt + ", "
        + "searches=" + searches + ", "
        + "dashboards=" + dashboards + ", "
        + "events=" + events + ", "
        + "logs=" + logs + ", "
        + "notes=" + notes
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof InvestigationDetails) {
      InvestigationDetails that = (InvestigationDetails) o;
      // Compares every field, the collections by their own equals, so two details with the same id
      // but different notes or logs are unequal.
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.archived == that.archived()
          && this.name.equals(that.name())
          && (this.priority == null ? that.priority() == null : this.priority.equals(that.priority()))
          && (this.status == null ? that.status() == null : this.status.equals(that.status()))
          && (this.assignedTo == null ? that.assignedTo() == null : this.assignedTo.equals(that.assignedTo()))
          && this.createdAt.equals(that.createdAt())
          && this.updatedAt.equals(that.updatedAt())
          && this.searches.equals(that.searches())
          && this.dashboards.equals(that.dashboards())
          && this.events.equals(that.events())
          && this.logs.equals(that.logs())
          && this.notes.equals(that.notes());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (id == null) ? 0 : this.id.hashCode();
    h *= 1000003;
    // A boolean contributes 1231 or 1237, the same values Boolean.hashCode uses, so true and false
    // mix in differently.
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
    h *= 1000003;
    h ^= this.searches.hashCode();
    h *= 1000003;
    h ^= this.dashboards.hashCode();
    h *= 1000003;
    h ^= this.events.hashCode();
    h *= 1000003;
    h ^= this.logs.hashCode();
    h *= 1000003;
    h ^= this.notes.hashCode();
    return h;
  }

  /**
   * Returns a builder preloaded with this instance's values; the instance itself is never changed
   * by what is done to that builder.
   */
  @Override
  public InvestigationDetails.Builder toBuilder() {
    return new AutoValue_InvestigationDetails.Builder(this);
  }

  static final class Builder extends InvestigationDetails.Builder {
    private String id;
    private boolean archived;
    private String name;
    private Integer priority;
    private String status;
    private String assignedTo;
    private DateTime createdAt;
    private DateTime updatedAt;
    private List<ViewDetails> searches;
    private List<ViewDetails> dashboards;
    private List<EventDto> events;
    private Set<EvidenceLog> logs;
    private List<NoteDetails> notes;
    /**
     * Bit 1 records whether archived was set; no other property needs a bit, since the others use
     * null to mean unset.
     */
    private byte set$0;
    Builder() {
    }
    /**
     * Copies every accessor of source and sets the archived bit at once, because source always has
     * some archived value; so building an untouched copy succeeds.
     */
    private Builder(InvestigationDetails source) {
      this.id = source.id();
      this.archived = source.archived();
      this.name = source.name();
      this.priority = source.priority();
      this.status = source.status();
      this.assignedTo = source.assignedTo();
      this.createdAt = source.createdAt();
      this.updatedAt = source.updatedAt();
      this.searches = source.searches();
      this.dashboards = source.dashboards();
      this.events = source.events();
      this.logs = source.logs();
      this.notes = source.notes();
      set$0 = 1;
    }
    /**
     * Accepts null, so a builder taken from toBuilder can clear an existing id.
     */
    @Override
    public InvestigationDetails.Builder id(@Nullable String id) {
      this.id = id;
      return this;
    }
    @Override
    public InvestigationDetails.Builder archived(boolean archived) {
      this.archived = archived;
      // OR-ing keeps the flag set on repeated calls, and archived(false) counts as set just as
      // archived(true) does.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public InvestigationDetails.Builder name(String name) {
      // Throws at the call, so build never has to report a name that was passed as null.
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public InvestigationDetails.Builder priority(@Nullable Integer priority) {
      this.priority = priority;
      return this;
    }
    @Override
    public InvestigationDetails.Builder status(@Nullable String status) {
      this.status = status;
      return this;
    }
    @Override
    public InvestigationDetails.Builder assignedTo(@Nullable String assignedTo) {
      this.assignedTo = assignedTo;
      return this;
    }
    @Override
    public InvestigationDetails.Builder createdAt(DateTime createdAt) {
      if (createdAt == null) {
        throw new NullPointerException("Null createdAt");
      }
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public InvestigationDetails.Builder updatedAt(DateTime updatedAt) {
      if (updatedAt == null) {
        throw new NullPointerException("Null updatedAt");
      }
      this.updatedAt = updatedAt;
      return this;
    }
    @Override
    public InvestigationDetails.Builder searches(List<ViewDetails> searches) {
      if (searches == null) {
        throw new NullPointerException("Null searches");
      }
      this.searches = searches;
      return this;
    }
    @Override
    public InvestigationDetails.Builder dashboards(List<ViewDetails> dashboards) {
      if (dashboards == null) {
        throw new NullPointerException("Null dashboards");
      }
      this.dashboards = dashboards;
      return this;
    }
    @Override
    public InvestigationDetails.Builder events(List<EventDto> events) {
      if (events == null) {
        throw new NullPointerException("Null events");
      }
      this.events = events;
      return this;
    }
    @Override
    public InvestigationDetails.Builder logs(Set<EvidenceLog> logs) {
      if (logs == null) {
        throw new NullPointerException("Null logs");
      }
      this.logs = logs;
      return this;
    }
    @Override
    public InvestigationDetails.Builder notes(List<NoteDetails> notes) {
      if (notes == null) {
        throw new NullPointerException("Null notes");
      }
      this.notes = notes;
      return this;
    }
    @Override
    public InvestigationDetails build() {
      // One combined test covers the usual case; only when something is missing does the code walk
      // each property to build the message.
      if (set$0 != 1
          || this.name == null
          || this.createdAt == null
          || this.updatedAt == null
          || this.searches == null
          || this.dashboards == null
          || this.events == null
          || this.logs == null
          || this.notes == null) {
        // Names are appended in declaration order, each with a leading space. If archived was
        // never called and notes is null, the message is "Missing required properties: archived
        // notes".
        StringBuilder missing = new StringBuilder();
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
        if (this.searches == null) {
          missing.append(" searches");
        }
        if (this.dashboards == null) {
          missing.append(" dashboards");
        }
        if (this.events == null) {
          missing.append(" events");
        }
        if (this.logs == null) {
          missing.append(" logs");
        }
        if (this.notes == null) {
          missing.append(" notes");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The builder's references go straight into the new instance with no copy here. A list or
      // set the caller changes after build is therefore seen through the built value.
      return new AutoValue_InvestigationDetails(
          this.id,
          this.archived,
          this.name,
          this.priority,
          this.status,
          this.assignedTo,
          this.createdAt,
          this.updatedAt,
          this.searches,
          this.dashboards,
          this.events,
          this.logs,
          this.notes);
    }
  }

}
