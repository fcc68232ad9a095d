package org.zennoren.plugins.securityapp.investigations.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Set;
import javax.annotation.Nullable;
import javax.annotation.processing.Generated;
import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_Investigation extends Investigation {

  @Nullable
  private final String id;

  private final boolean archived;

  private final String name;

  @Nullable
  private final Integer priority;

  @Nullable
  private final String status;

  @Nullable
  private final String assignedTo;

  private final DateTime createdAt;

  private final DateTime updatedAt;

  private final Set<String> searches;

  private final Set<String> dashboards;

  private final Set<String> events;

  private final Set<EvidenceLog> logs;

  private final List<Note> notes;

  private AutoValue_Investigation(
      @Nullable String id,
      boolean archived,
      String name,
      @Nullable Integer priority,
      @Nullable String status,
      @Nullable String assignedTo,
      DateTime createdAt,
      DateTime updatedAt,
      Set<String> searches,
      Set<String> dashboards,
      Set<String> events,
      Set<EvidenceLog> logs,
      List<Note> notes) {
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

  @JsonProperty("id")
  @Nullable
  @Id
  @ObjectId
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
  @Nullable
  @Override
  public Integer priority() {
    return priority;
  }

  @JsonProperty("status")
  @Nullable
  @Override
  public String status() {
    return status;
  }

  @JsonProperty("assigned_to")
  @Nullable
  @Override
  public String assignedTo() {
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
  public Set<String> searches() {
    return searches;
  }

  @JsonProperty("dashboards")
  @Override
  public Set<String> dashboards() {
    return dashboards;
  }

  @JsonProperty("events")
  @Override
  public Set<String> events() {
    return events;
  }

  @JsonProperty("logs")
  @Override
  public Set<EvidenceLog> logs() {
    return logs;
  }

  @JsonProperty("notes")
  @Override
  public List<Note> notes() {
    return notes;
  }

  @Override
  public String toString() {
    return "Investigation{"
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
    if (o instanceof Investigation) {
      Investigation that = (Investigation) o;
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
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= archived ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= (priority == null) ? 0 : priority.hashCode();
    h$ *= 1000003;
    h$ ^= (status == null) ? 0 : status.hashCode();
    h$ *= 1000003;
    h$ ^= (assignedTo == null) ? 0 : assignedTo.hashCode();
    h$ *= 1000003;
    h$ ^= createdAt.hashCode();
    h$ *= 1000003;
    h$ ^= updatedAt.hashCode();
    h$ *= 1000003;
    h$ ^= searches.hashCode();
    h$ *= 1000003;
    h$ ^= dashboards.hashCode();
    h$ *= 1000003;
    h$ ^= events.hashCode();
    h$ *= 1000003;
    h$ ^= logs.hashCode();
    h$ *= 1000003;
    h$ ^= notes.hashCode();
    return h$;
  }

  @Override
  public Investigation.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends Investigation.Builder {
    private String id;
    private boolean archived;
    private String name;
    private Integer priority;
    private String status;
    private String assignedTo;
    private DateTime createdAt;
    private DateTime updatedAt;
    private Set<String> searches;
    private Set<String> dashboards;
    private Set<String> events;
    private Set<EvidenceLog> logs;
    private List<Note> notes;
    private byte set$0;
    Builder() {
    }
    private Builder(Investigation source) {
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
      set$0 = (byte) 1;
    }
    @Override
    public Investigation.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public Investigation.Builder archived(boolean archived) {
      this.archived = archived;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public Investigation.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public Investigation.Builder priority(Integer priority) {
      this.priority = priority;
      return this;
    }
    @Override
    public Investigation.Builder status(String status) {
      this.status = status;
      return this;
    }
    @Override
    public Investigation.Builder assignedTo(String assignedTo) {
      this.assignedTo = assignedTo;
      return this;
    }
    @Override
    public Investigation.Builder createdAt(DateTime createdAt) {
      if (createdAt == null) {
        throw new NullPointerException("Null createdAt");
      }
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public Investigation.Builder updatedAt(DateTime updatedAt) {
      if (updatedAt == null) {
        throw new NullPointerException("Null updatedAt");
      }
      this.updatedAt = updatedAt;
      return this;
    }
    @Override
    public Investigation.Builder searches(Set<String> searches) {
      if (searches == null) {
        throw new NullPointerException("Null searches");
      }
      this.searches = searches;
      return this;
    }
    @Override
    public Investigation.Builder dashboards(Set<String> dashboards) {
      if (dashboards == null) {
        throw new NullPointerException("Null dashboards");
      }
      this.dashboards = dashboards;
      return this;
    }
    @Override
    public Investigation.Builder events(Set<String> events) {
      if (events == null) {
        throw new NullPointerException("Null events");
      }
      this.events = events;
      return this;
    }
    @Override
    public Investigation.Builder logs(Set<EvidenceLog> logs) {
      if (logs == null) {
        throw new NullPointerException("Null logs");
      }
      this.logs = logs;
      return this;
    }
    @Override
    public Investigation.Builder notes(List<Note> notes) {
      if (notes == null) {
        throw new NullPointerException("Null notes");
      }
      this.notes = notes;
      return this;
    }
    @Override
    public Investigation build() {
      if (set$0 != 1
          || this.name == null
          || this.createdAt == null
          || this.updatedAt == null
          || this.searches == null
          || this.dashboards == null
          || this.events == null
          || this.logs == null
          || this.notes == null) {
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
      return new AutoValue_Investigation(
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
