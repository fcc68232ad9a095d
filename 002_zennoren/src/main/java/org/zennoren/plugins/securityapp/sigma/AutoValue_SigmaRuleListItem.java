/*
 * Holds one Sigma rule entry as an immutable value with sixteen properties, three of them (id,
 * status, lastRun) allowed to be null. Each accessor is bound to a snake_case JSON property for
 * Jackson serialization. Equality and hashing compare every property by value against any
 * SigmaRuleListItem. Instances come only from Builder.build, either on a fresh Builder or on one
 * made by toBuilder. build checks that every required property was given and reports all the
 * missing ones in one exception. The private constructor therefore stores its arguments without
 * checks.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * Fields are final and the sets are ImmutableSet, so an instance cannot change once built.
 */
final class AutoValue_SigmaRuleListItem extends SigmaRuleListItem {

  /**
   * May be null; equals treats two null ids as equal, and hashCode hashes a null id as 0.
   */
  @Nullable
  private final String id;
  private final String title;
  private final String level;
  @Nullable
  private final String status;
  @Nullable
  private final DateTime lastRun;
  private final DateTime updatedAt;
  private final boolean enabled;
  private final String ruleSource;
  private final ImmutableSet<String> streams;
  private final ImmutableSet<String> notifications;
  private final long searchWithin;
  private final long executeEvery;
  private final String searchWithinUnit;
  private final String executeEveryUnit;
  private final String eventDefinitionId;
  private final String query;

  /**
   * Does no null checks of its own; the only caller here is Builder.build, which has already
   * rejected missing required values.
   */
  private AutoValue_SigmaRuleListItem(
      @Nullable String id,
      String title,
      String level,
      @Nullable String status,
      @Nullable DateTime lastRun,
      DateTime updatedAt,
      boolean enabled,
      String ruleSource,
      ImmutableSet<String> streams,
      ImmutableSet<String> notifications,
      long searchWithin,
      long executeEvery,
      String searchWithinUnit,
      String executeEveryUnit,
      String eventDefinitionId,
      String query) {
    this.id = id;
    this.title = title;
    this.level = level;
    this.status = status;
    this.lastRun = lastRun;
    this.updatedAt = updatedAt;
    this.enabled = enabled;
    this.ruleSource = ruleSource;
    this.streams = streams;
    this.notifications = notifications;
    this.searchWithin = searchWithin;
    this.executeEvery = executeEvery;
    this.searchWithinUnit = searchWithinUnit;
    this.executeEveryUnit = executeEveryUnit;
    this.eventDefinitionId = eventDefinitionId;
    this.query = query;
  }

  @JsonProperty("id")
  @Override
  @Nullable public String id() {
    return id;
  }

  @JsonProperty("title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty("level")
  @Override
  public String level() {
    return level;
  }

  @JsonProperty("status")
  @Override
  @Nullable public String status() {
    return status;
  }

  /**
   * The JSON key is last_run while the Java accessor is camelCase; the same snake_case mapping
   * applies to the other multi-word properties.
   */
  @JsonProperty("last_run")
  @Override
  @Nullable public DateTime lastRun() {
    return lastRun;
  }

  @JsonProperty("updated_at")
  @Override
  public DateTime updatedAt() {
    return updatedAt;
  }

  @JsonProperty("enabled")
  @Override
  public boolean enabled() {
    return enabled;
  }

  /**
   * The JSON key is "source", not "rule_source", so clients read this value under that name.
   */
  @JsonProperty("source")
  @Override
  public String ruleSource() {
    return ruleSource;
  }

  @JsonProperty("streams")
  @Override
  public ImmutableSet<String> streams() {
    return streams;
  }

  @JsonProperty("notifications")
  @Override
  public ImmutableSet<String> notifications() {
    return notifications;
  }

  @JsonProperty("search_within")
  @Override
  public long searchWithin() {
    return searchWithin;
  }

  @JsonProperty("execute_every")
  @Override
  public long executeEvery() {
    return executeEvery;
  }

  @JsonProperty("search_within_unit")
  @Override
  public String searchWithinUnit() {
    return searchWithinUnit;
  }

  @JsonProperty("execute_every_unit")
  @Override
  public String executeEveryUnit() {
    return executeEveryUnit;
  }

  @JsonProperty("event_definition_id")
  @Override
  public String eventDefinitionId() {
    return eventDefinitionId;
  }

  @JsonProperty("query")
  @Override
  public String query() {
    return query;
  }

  /**
   * Nullable properties print as "null", and the label uses the abstract type name rather than
   * this class name.
   */
  @Override
  public String toString() {
    return "SigmaRuleListItem{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "level=" + level + ", "
        + "status=" + status + ", "
        + "lastRun=" + lastRun + ", "
        + "updatedAt=" + updatedAt + ", "
        + "enabled=" + enabled + ", "
        + "ruleSource=" + ruleSource + ", "
        + "streams=" + streams + ", "
        + "notifications=" + notifications + ", "
        + "searchWithin=" + searchWithin + ", "
        + "executeEvery=" + executeEvery + ", "
        + "searchWithinUnit=" + searchWithinUnit + ", "
        + "executeEveryUnit=" + executeEveryUnit + ", "
        + "eventDefinitionId=" + eventDefinitionId + ", "
        + "query=" + query
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any SigmaRuleListItem and reads the other side through its accessors, so another
    // implementation with the same values also compares equal.
    if (o instanceof SigmaRuleListItem) {
      SigmaRuleListItem that = (SigmaRuleListItem) o;
      // Only id, status and lastRun get a null-safe comparison; the rest call equals directly,
      // which depends on build having rejected nulls for them.
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.title.equals(that.title())
          && this.level.equals(that.level())
          && (this.status == null ? that.status() == null : this.status.equals(that.status()))
          && (this.lastRun == null ? that.lastRun() == null : this.lastRun.equals(that.lastRun()))
          && this.updatedAt.equals(that.updatedAt())
          && this.enabled == that.enabled()
          && this.ruleSource.equals(that.ruleSource())
          && this.streams.equals(that.streams())
          && this.notifications.equals(that.notifications())
          && this.searchWithin == that.searchWithin()
          && this.executeEvery == that.executeEvery()
          && this.searchWithinUnit.equals(that.searchWithinUnit())
          && this.executeEveryUnit.equals(that.executeEveryUnit())
          && this.eventDefinitionId.equals(that.eventDefinitionId())
          && this.query.equals(that.query());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each property in declaration order, multiplies by 1000003 and then XORs
    // in that property's hash. int overflow just wraps. Equal instances hash the same because the
    // properties are the same ones equals compares.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= level.hashCode();
    h$ *= 1000003;
    h$ ^= (status == null) ? 0 : status.hashCode();
    h$ *= 1000003;
    h$ ^= (lastRun == null) ? 0 : lastRun.hashCode();
    h$ *= 1000003;
    h$ ^= updatedAt.hashCode();
    h$ *= 1000003;
    // Uses the same constants as Boolean.hashCode, so true contributes 1231 and false 1237.
    h$ ^= enabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= ruleSource.hashCode();
    h$ *= 1000003;
    h$ ^= streams.hashCode();
    h$ *= 1000003;
    h$ ^= notifications.hashCode();
    h$ *= 1000003;
    // Folds the high 32 bits into the low ones, as Long.hashCode does; for searchWithin = 5 the
    // high half is 0, so the contribution is 0 ^ 5 = 5.
    h$ ^= (int) ((searchWithin >>> 32) ^ searchWithin);
    h$ *= 1000003;
    h$ ^= (int) ((executeEvery >>> 32) ^ executeEvery);
    h$ *= 1000003;
    h$ ^= searchWithinUnit.hashCode();
    h$ *= 1000003;
    h$ ^= executeEveryUnit.hashCode();
    h$ *= 1000003;
    h$ ^= eventDefinitionId.hashCode();
    h$ *= 1000003;
    h$ ^= query.hashCode();
    return h$;
  }

  /**
   * The new Builder starts with all of this instance's values, so calling build right away yields
   * an equal instance; callers change only the properties they set.
   */
  @Override
  public SigmaRuleListItem.Builder toBuilder() {
    return new AutoValue_SigmaRuleListItem.Builder(this);
  }

  /**
   * Mutable and reusable; a null reference field means that property has not been set yet.
   */
  static final class Builder extends SigmaRuleListItem.Builder {
    private String id;
    private String title;
    private String level;
    private String status;
    private DateTime lastRun;
    private DateTime updatedAt;
    private boolean enabled;
    private String ruleSource;
    private ImmutableSet<String> streams;
    private ImmutableSet<String> notifications;
    private long searchWithin;
    private long executeEvery;
    private String searchWithinUnit;
    private String executeEveryUnit;
    private String eventDefinitionId;
    private String query;
    /**
     * Primitive properties cannot use null to mean "unset", so this byte tracks them instead: bit
     * 1 is enabled, 2 is searchWithin, 4 is executeEvery. The value 7 means all three are set.
     */
    private byte set$0;

    Builder() {
    }

    /**
     * Sets the flag byte to 7 because the source supplies every primitive value; without this,
     * build would report enabled, searchWithin and executeEvery as missing.
     */
    private Builder(SigmaRuleListItem source) {
      this.id = source.id();
      this.title = source.title();
      this.level = source.level();
      this.status = source.status();
      this.lastRun = source.lastRun();
      this.updatedAt = source.updatedAt();
      this.enabled = source.enabled();
      this.ruleSource = source.ruleSource();
      this.streams = source.streams();
      this.notifications = source.notifications();
      this.searchWithin = source.searchWithin();
      this.executeEvery = source.executeEvery();
      this.searchWithinUnit = source.searchWithinUnit();
      this.executeEveryUnit = source.executeEveryUnit();
      this.eventDefinitionId = source.eventDefinitionId();
      this.query = source.query();
      set$0 = (byte) 7;
    }

    /**
     * Null is accepted here, as it is for status and lastRun, because those properties are
     * nullable.
     */
    @Override
    public SigmaRuleListItem.Builder id(String id) {
      this.id = id;
      return this;
    }

    @Override
    public SigmaRuleListItem.Builder title(String title) {
      // Required reference properties reject null at once with a NullPointerException naming the
      // property, instead of waiting for build to fail.
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }

    @Override
    public SigmaRuleListItem.Builder level(String level) {
      if (level == null) {
        throw new NullPointerException("Null level");
      }
      this.level = level;
      return this;
    }

    @Override
    public SigmaRuleListItem.Builder status(String status) {
      this.status = status;
      return this;
    }

    @Override
    public SigmaRuleListItem.Builder lastRun(DateTime lastRun) {
      this.lastRun = lastRun;
      return this;
    }

    @Override
    public SigmaRuleListItem.Builder updatedAt(DateTime updatedAt) {
      if (updatedAt == null) {
        throw new NullPointerException("Null updatedAt");
      }
      this.updatedAt = updatedAt;
      return this;
    }

    @Override
    public SigmaRuleListItem.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      // Records that enabled was set even when the value is false, which would otherwise look the
      // same as the default.
      set$0 |= (byte) 1;
      return this;
    }

    @Override
    public SigmaRuleListItem.Builder ruleSource(String ruleSource) {
      if (ruleSource == null) {
        throw new NullPointerException("Null ruleSource");
      }
      this.ruleSource = ruleSource;
      return this;
    }

    @Override
    public SigmaRuleListItem.Builder streams(Set<String> streams) {
      // ImmutableSet.copyOf copies the caller's set, so later changes to it do not reach the built
      // value. A null argument throws NullPointerException.
      this.streams = ImmutableSet.copyOf(streams);
      return this;
    }

    @Override
    public SigmaRuleListItem.Builder notifications(Set<String> notifications) {
      this.notifications = ImmutableSet.copyOf(notifications);
      return this;
    }

    @Override
    public SigmaRuleListItem.Builder searchWithin(long searchWithin) {
      this.searchWithin = searchWithin;
      // Bit 2 marks searchWithin as set; a value of 0 still counts as given.
      set$0 |= (byte) 2;
      return this;
    }

    @Override
    public SigmaRuleListItem.Builder executeEvery(long executeEvery) {
      this.executeEvery = executeEvery;
      set$0 |= (byte) 4;
      return this;
    }

    @Override
    public SigmaRuleListItem.Builder searchWithinUnit(String searchWithinUnit) {
      if (searchWithinUnit == null) {
        throw new NullPointerException("Null searchWithinUnit");
      }
      this.searchWithinUnit = searchWithinUnit;
      return this;
    }

    @Override
    public SigmaRuleListItem.Builder executeEveryUnit(String executeEveryUnit) {
      if (executeEveryUnit == null) {
        throw new NullPointerException("Null executeEveryUnit");
      }
      this.executeEveryUnit = executeEveryUnit;
      return this;
    }

    @Override
    public SigmaRuleListItem.Builder eventDefinitionId(String eventDefinitionId) {
      if (eventDefinitionId == null) {
        throw new NullPointerException("Null eventDefinitionId");
      }
      this.eventDefinitionId = eventDefinitionId;
      return this;
    }

    @Override
    public SigmaRuleListItem.Builder query(String query) {
      if (query == null) {
        throw new NullPointerException("Null query");
      }
      this.query = query;
      return this;
    }

    @Override
    public SigmaRuleListItem build() {
      // One combined check keeps the success path short. Only when it fails does the code work out
      // which properties are missing, so the message can list every one of them at once.
      if (set$0 != (byte) 7
          || this.title == null
          || this.level == null
          || this.updatedAt == null
          || this.ruleSource == null
          || this.streams == null
          || this.notifications == null
          || this.searchWithinUnit == null
          || this.executeEveryUnit == null
          || this.eventDefinitionId == null
          || this.query == null) {
        // Names are appended in property order, each with a leading space. For example, a builder
        // missing only title and executeEvery has flags 3 and gives "Missing required properties:
        // title executeEvery".
        StringBuilder missing = new StringBuilder();
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.level == null) {
          missing.append(" level");
        }
        if (this.updatedAt == null) {
          missing.append(" updatedAt");
        }
        // A clear bit means the primitive setter was never called.
        if ((set$0 & (byte) 1) == 0) {
          missing.append(" enabled");
        }
        if (this.ruleSource == null) {
          missing.append(" ruleSource");
        }
        if (this.streams == null) {
          missing.append(" streams");
        }
        if (this.notifications == null) {
          missing.append(" notifications");
        }
        if ((set$0 & (byte) 2) == 0) {
          missing.append(" searchWithin");
        }
        if ((set$0 & (byte) 4) == 0) {
          missing.append(" executeEvery");
        }
        if (this.searchWithinUnit == null) {
          missing.append(" searchWithinUnit");
        }
        if (this.executeEveryUnit == null) {
          missing.append(" executeEveryUnit");
        }
        if (this.eventDefinitionId == null) {
          missing.append(" eventDefinitionId");
        }
        if (this.query == null) {
          missing.append(" query");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The streams and notifications sets are already immutable copies, so they are passed
      // through as they are.
      return new AutoValue_SigmaRuleListItem(
          this.id,
          this.title,
          this.level,
          this.status,
          this.lastRun,
          this.updatedAt,
          this.enabled,
          this.ruleSource,
          this.streams,
          this.notifications,
          this.searchWithin,
          this.executeEvery,
          this.searchWithinUnit,
          this.executeEveryUnit,
          this.eventDefinitionId,
          this.query);
    }
  }

}
