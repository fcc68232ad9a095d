/*
 * Holds one immutable forwarder record for MongoDB storage and JSON, with a builder that enforces
 * which properties are required. Callers fill a Builder, either a fresh one or one seeded by
 * toBuilder from an existing record, and then call build. build throws if title, nodeId,
 * lastSeenAt, createdAt or metrics is still null, and otherwise hands all twelve values to the
 * private constructor. Jackson reads the annotated accessors under snake_case keys, and mongojack
 * treats id as the document's ObjectId key. equals and hashCode cover every field, so two records
 * with the same values are interchangeable in sets and maps.
 */
package org.zennoren.plugins.forwarder.db.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import org.zennoren.plugins.forwarder.db.model.metrics.MetricDto;
import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_ForwarderDto extends ForwarderDto {

  /**
   * Null is allowed here and build never requires it; equals and hashCode handle the null case
   * explicitly.
   */
  @Nullable
  private final String id;

  private final String title;

  /**
   * Absent values are Optional.empty(), never null: the builder starts each Optional field empty
   * and its setters either reject a null Optional or wrap a nullable value.
   */
  private final Optional<String> description;

  private final String nodeId;

  private final Optional<String> hostname;

  private final Optional<String> version;

  private final Optional<String> inputProfileId;

  private final DateTime lastSeenAt;

  private final DateTime createdAt;

  /**
   * May be null; toString prints it as null and equals treats two nulls as equal.
   */
  @Nullable
  private final ForwarderDto.State state;

  /**
   * Required. No copy is made here or in the builder, so the record holds the very set reference
   * that was passed to metrics().
   */
  private final Set<MetricDto> metrics;

  /**
   * Boxed so that null can mean "not given"; equals and hashCode compare it null-safely.
   */
  @Nullable
  private final Long heartbeatIntervalMillis;

  /**
   * No argument is null-checked here, because the only caller, Builder.build, has already verified
   * the required fields.
   */
  private AutoValue_ForwarderDto(
      @Nullable String id,
      String title,
      Optional<String> description,
      String nodeId,
      Optional<String> hostname,
      Optional<String> version,
      Optional<String> inputProfileId,
      DateTime lastSeenAt,
      DateTime createdAt,
      @Nullable ForwarderDto.State state,
      Set<MetricDto> metrics,
      @Nullable Long heartbeatIntervalMillis) {
    this.id = id;
    this.title = title;
    this.description = description;
    this.nodeId = nodeId;
    this.hostname = hostname;
    this.version = version;
    this.inputProfileId = inputProfileId;
    this.lastSeenAt = lastSeenAt;
    this.createdAt = createdAt;
    this.state = state;
    this.metrics = metrics;
    this.heartbeatIntervalMillis = heartbeatIntervalMillis;
  }

  @Override
  @JsonProperty("id")
  @Id
  @ObjectId
  @Nullable
  public String id() {
    return id;
  }

  @Override
  @JsonProperty("title")
  public String title() {
    return title;
  }

  @Override
  @JsonProperty("description")
  public Optional<String> description() {
    return description;
  }

  @Override
  @JsonProperty("node_id")
  public String nodeId() {
    return nodeId;
  }

  @Override
  @JsonProperty("hostname")
  public Optional<String> hostname() {
    return hostname;
  }

  @Override
  @JsonProperty("version")
  public Optional<String> version() {
    return version;
  }

  @Override
  @JsonProperty("input_profile_id")
  public Optional<String> inputProfileId() {
    return inputProfileId;
  }

  @Override
  @JsonProperty("last_seen_at")
  public DateTime lastSeenAt() {
    return lastSeenAt;
  }

  @Override
  @JsonProperty("created_at")
  public DateTime createdAt() {
    return createdAt;
  }

  @Override
  @JsonProperty("state")
  @Nullable
  public ForwarderDto.State state() {
    return state;
  }

  /**
   * Jackson writes this property when no view is active, or when the active view is
   * ForwarderView.DBView or a subclass of it; it is left out under any other view.
   */
  @Override
  @JsonProperty("metrics")
  @JsonView(ForwarderView.DBView.class)
  public Set<MetricDto> metrics() {
    return metrics;
  }

  @Override
  @JsonProperty("heartbeat_interval_millis")
  @Nullable
  public Long heartbeatIntervalMillis() {
    return heartbeatIntervalMillis;
  }

  /**
   * Optional fields print in Optional's own form, for example Optional[x] or Optional.empty, and
   * nullable fields print as null.
   */
  @Override
  public String toString() {
    return "ForwarderDto{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "nodeId=" + nodeId + ", "
        + "hostname=" + hostname + ", "
        + "version=" + version + ", "
        + "inputProfileId=" + inputProfileId + ", "
        + "lastSeenAt=" + lastSeenAt + ", "
        + "createdAt=" + createdAt + ", "
        + "state=" + state + ", "
        + "metrics=" + metrics + ", "
        + "heartbeatIntervalMillis=" + heartbeatIntervalMillis
        + "}";
  }

  /**
   * Accepts any ForwarderDto, not only this class, because it reads the other side through its
   * accessors. The three nullable fields get null-safe checks; the rest call equals directly and
   * rely on build having rejected nulls.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ForwarderDto) {
      ForwarderDto that = (ForwarderDto) o;
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && this.nodeId.equals(that.nodeId())
          && this.hostname.equals(that.hostname())
          && this.version.equals(that.version())
          && this.inputProfileId.equals(that.inputProfileId())
          && this.lastSeenAt.equals(that.lastSeenAt())
          && this.createdAt.equals(that.createdAt())
          && (this.state == null ? that.state() == null : this.state.equals(that.state()))
          && this.metrics.equals(that.metrics())
          && (this.heartbeatIntervalMillis == null ? that.heartbeatIntervalMillis() == null : this.heartbeatIntervalMillis.equals(that.heartbeatIntervalMillis()));
    }
    return false;
  }

  /**
   * Starting from 1, each field multiplies the running int by 1000003, with int overflow wrapping,
   * and then xors in the field's hash. Field order therefore matters. Example: a null id gives
   * 1000003 after the first step, and the next multiply wraps to -721379959 before title's hash is
   * mixed in.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    h$ ^= nodeId.hashCode();
    h$ *= 1000003;
    h$ ^= hostname.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    h$ *= 1000003;
    h$ ^= inputProfileId.hashCode();
    h$ *= 1000003;
    h$ ^= lastSeenAt.hashCode();
    h$ *= 1000003;
    h$ ^= createdAt.hashCode();
    h$ *= 1000003;
    h$ ^= (state == null) ? 0 : state.hashCode();
    h$ *= 1000003;
    h$ ^= metrics.hashCode();
    h$ *= 1000003;
    h$ ^= (heartbeatIntervalMillis == null) ? 0 : heartbeatIntervalMillis.hashCode();
    return h$;
  }

  /**
   * Starts a builder holding every current value, so a caller can change a few fields and build a
   * new record while this one stays unchanged.
   */
  @Override
  public ForwarderDto.Builder toBuilder() {
    return new AutoValue_ForwarderDto.Builder(this);
  }

  /**
   * Optional fields start empty so they never need setting, while the required ones start null and
   * are checked only in build.
   */
  static final class Builder extends ForwarderDto.Builder {
    private String id;
    private String title;
    private Optional<String> description = Optional.empty();
    private String nodeId;
    private Optional<String> hostname = Optional.empty();
    private Optional<String> version = Optional.empty();
    private Optional<String> inputProfileId = Optional.empty();
    private DateTime lastSeenAt;
    private DateTime createdAt;
    private ForwarderDto.State state;
    private Set<MetricDto> metrics;
    private Long heartbeatIntervalMillis;
    Builder() {
    }
    /**
     * Reads values through the source's accessors, so any ForwarderDto can seed it; a source made
     * by build already passes every required check.
     */
    private Builder(ForwarderDto source) {
      this.id = source.id();
      this.title = source.title();
      this.description = source.description();
      this.nodeId = source.nodeId();
      this.hostname = source.hostname();
      this.version = source.version();
      this.inputProfileId = source.inputProfileId();
      this.lastSeenAt = source.lastSeenAt();
      this.createdAt = source.createdAt();
      this.state = source.state();
      this.metrics = source.metrics();
      this.heartbeatIntervalMillis = source.heartbeatIntervalMillis();
    }
    @Override
    public ForwarderDto.Builder id(@Nullable String id) {
      this.id = id;
      return this;
    }
    /**
     * Required non-Optional setters reject null at once with a NullPointerException naming the
     * property; build reports any property whose setter was never called.
     */
    @Override
    public ForwarderDto.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    /**
     * A null Optional is rejected; pass Optional.empty() to clear the value.
     */
    @Override
    public ForwarderDto.Builder description(Optional<String> description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public ForwarderDto.Builder nodeId(String nodeId) {
      if (nodeId == null) {
        throw new NullPointerException("Null nodeId");
      }
      this.nodeId = nodeId;
      return this;
    }
    @Override
    public ForwarderDto.Builder hostname(Optional<String> hostname) {
      if (hostname == null) {
        throw new NullPointerException("Null hostname");
      }
      this.hostname = hostname;
      return this;
    }
    /**
     * Unlike the other Optional properties, this takes a plain nullable String. Null becomes
     * Optional.empty(), so version(null) after version("x") clears it.
     */
    @Override
    public ForwarderDto.Builder version(@Nullable String version) {
      this.version = Optional.ofNullable(version);
      return this;
    }
    @Override
    public ForwarderDto.Builder inputProfileId(Optional<String> inputProfileId) {
      if (inputProfileId == null) {
        throw new NullPointerException("Null inputProfileId");
      }
      this.inputProfileId = inputProfileId;
      return this;
    }
    @Override
    public ForwarderDto.Builder lastSeenAt(DateTime lastSeenAt) {
      if (lastSeenAt == null) {
        throw new NullPointerException("Null lastSeenAt");
      }
      this.lastSeenAt = lastSeenAt;
      return this;
    }
    @Override
    public ForwarderDto.Builder createdAt(DateTime createdAt) {
      if (createdAt == null) {
        throw new NullPointerException("Null createdAt");
      }
      this.createdAt = createdAt;
      return this;
    }
    /**
     * Null is stored as is, which lets a caller clear a state that toBuilder copied in.
     */
    @Override
    public ForwarderDto.Builder state(@Nullable ForwarderDto.State state) {
      this.state = state;
      return this;
    }
    @Override
    public ForwarderDto.Builder metrics(Set<MetricDto> metrics) {
      if (metrics == null) {
        throw new NullPointerException("Null metrics");
      }
      this.metrics = metrics;
      return this;
    }
    @Override
    public ForwarderDto.Builder heartbeatIntervalMillis(@Nullable Long heartbeatIntervalMillis) {
      this.heartbeatIntervalMillis = heartbeatIntervalMillis;
      return this;
    }
    /**
     * Lists every missing required field rather than only the first. For example, a builder with
     * only title set fails with "Missing required properties: nodeId lastSeenAt createdAt
     * metrics". id, state and heartbeatIntervalMillis may stay null.
     */
    @Override
    public ForwarderDto build() {
      // One combined test keeps the success path short; the per-field tests below run only to
      // build the error message.
      if (this.title == null
          || this.nodeId == null
          || this.lastSeenAt == null
          || this.createdAt == null
          || this.metrics == null) {
        StringBuilder missing = new StringBuilder();
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.nodeId == null) {
          missing.append(" nodeId");
        }
        if (this.lastSeenAt == null) {
          missing.append(" lastSeenAt");
        }
        if (this.createdAt == null) {
          missing.append(" createdAt");
        }
        if (this.metrics == null) {
          missing.append(" metrics");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The builder's fields are not reset, so the same builder can build again or be changed to
      // produce a variant record.
      return new AutoValue_ForwarderDto(
          this.id,
          this.title,
          this.description,
          this.nodeId,
          this.hostname,
          this.version,
          this.inputProfileId,
          this.lastSeenAt,
          this.createdAt,
          this.state,
          this.metrics,
          this.heartbeatIntervalMillis);
    }
  }

}
