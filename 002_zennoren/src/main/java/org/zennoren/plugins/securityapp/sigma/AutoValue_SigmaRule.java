package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.Nullable;
import javax.annotation.processing.Generated;
import org.joda.time.DateTime;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_SigmaRule extends SigmaRule {

  private final String title;

  private final LogSource logSource;

  private final Detection detection;

  @Nullable
  private final String id;

  @Nullable
  private final List<RelatedRule> relatedRules;

  @Nullable
  private final SigmaRule.Status status;

  @Nullable
  private final String description;

  @Nullable
  private final String author;

  @Nullable
  private final DateTime date;

  @Nullable
  private final List<String> references;

  @Nullable
  private final List<String> falsePositives;

  @Nullable
  private final SigmaRule.Level level;

  @Nullable
  private final List<String> tags;

  @Nullable
  private final List<String> fields;

  private AutoValue_SigmaRule(
      String title,
      LogSource logSource,
      Detection detection,
      @Nullable String id,
      @Nullable List<RelatedRule> relatedRules,
      @Nullable SigmaRule.Status status,
      @Nullable String description,
      @Nullable String author,
      @Nullable DateTime date,
      @Nullable List<String> references,
      @Nullable List<String> falsePositives,
      @Nullable SigmaRule.Level level,
      @Nullable List<String> tags,
      @Nullable List<String> fields) {
    this.title = title;
    this.logSource = logSource;
    this.detection = detection;
    this.id = id;
    this.relatedRules = relatedRules;
    this.status = status;
    this.description = description;
    this.author = author;
    this.date = date;
    this.references = references;
    this.falsePositives = falsePositives;
    this.level = level;
    this.tags = tags;
    this.fields = fields;
  }

  @JsonProperty("title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty("logsource")
  @Override
  public LogSource logSource() {
    return logSource;
  }

  @JsonProperty("detection")
  @Override
  public Detection detection() {
    return detection;
  }

  @JsonProperty("id")
  @Nullable
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("related")
  @Nullable
  @Override
  public List<RelatedRule> relatedRules() {
    return relatedRules;
  }

  @JsonProperty("status")
  @Nullable
  @Override
  public SigmaRule.Status status() {
    return status;
  }

  @JsonProperty("description")
  @Nullable
  @Override
  public String description() {
    return description;
  }

  @JsonProperty("author")
  @Nullable
  @Override
  public String author() {
    return author;
  }

  @JsonProperty("date")
  @Nullable
  @Override
  public DateTime date() {
    return date;
  }

  @JsonProperty("references")
  @Nullable
  @Override
  public List<String> references() {
    return references;
  }

  @JsonProperty("falsepositives")
  @Nullable
  @Override
  public List<String> falsePositives() {
    return falsePositives;
  }

  @JsonProperty("level")
  @Nullable
  @Override
  public SigmaRule.Level level() {
    return level;
  }

  @JsonProperty("tags")
  @Nullable
  @Override
  public List<String> tags() {
    return tags;
  }

  @JsonProperty("fields")
  @Nullable
  @Override
  public List<String> fields() {
    return fields;
  }

  @Override
  public String toString() {
    return "SigmaRule{"
        + "title=" + title + ", "
        + "logSource=" + logSource + ", "
        + "detection=" + detection + ", "
        + "id=" + id + ", "
        + "relatedRules=" + relatedRules + ", "
        + "status=" + status + ", "
        + "description=" + description + ", "
        + "author=" + author + ", "
        + "date=" + date + ", "
        + "references=" + references + ", "
        + "falsePositives=" + falsePositives + ", "
        + "level=" + level + ", "
        + "tags=" + tags + ", "
        + "fields=" + fields
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SigmaRule) {
      SigmaRule that = (SigmaRule) o;
      return this.title.equals(that.title())
          && this.logSource.equals(that.logSource())
          && this.detection.equals(that.detection())
          && (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && (this.relatedRules == null ? that.relatedRules() == null : this.relatedRules.equals(that.relatedRules()))
          && (this.status == null ? that.status() == null : this.status.equals(that.status()))
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && (this.author == null ? that.author() == null : this.author.equals(that.author()))
          && (this.date == null ? that.date() == null : this.date.equals(that.date()))
          && (this.references == null ? that.references() == null : this.references.equals(that.references()))
          && (this.falsePositives == null ? that.falsePositives() == null : this.falsePositives.equals(that.falsePositives()))
          && (this.level == null ? that.level() == null : this.level.equals(that.level()))
          && (this.tags == null ? that.tags() == null : this.tags.equals(that.tags()))
          && (this.fields == null ? that.fields() == null : this.fields.equals(that.fields()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= logSource.hashCode();
    h$ *= 1000003;
    h$ ^= detection.hashCode();
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= (relatedRules == null) ? 0 : relatedRules.hashCode();
    h$ *= 1000003;
    h$ ^= (status == null) ? 0 : status.hashCode();
    h$ *= 1000003;
    h$ ^= (description == null) ? 0 : description.hashCode();
    h$ *= 1000003;
    h$ ^= (author == null) ? 0 : author.hashCode();
    h$ *= 1000003;
    h$ ^= (date == null) ? 0 : date.hashCode();
    h$ *= 1000003;
    h$ ^= (references == null) ? 0 : references.hashCode();
    h$ *= 1000003;
    h$ ^= (falsePositives == null) ? 0 : falsePositives.hashCode();
    h$ *= 1000003;
    h$ ^= (level == null) ? 0 : level.hashCode();
    h$ *= 1000003;
    h$ ^= (tags == null) ? 0 : tags.hashCode();
    h$ *= 1000003;
    h$ ^= (fields == null) ? 0 : fields.hashCode();
    return h$;
  }

  @Override
  public SigmaRule.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends SigmaRule.Builder {
    private String title;
    private LogSource logSource;
    private Detection detection;
    private String id;
    private List<RelatedRule> relatedRules;
    private SigmaRule.Status status;
    private String description;
    private String author;
    private DateTime date;
    private List<String> references;
    private List<String> falsePositives;
    private SigmaRule.Level level;
    private List<String> tags;
    private List<String> fields;
    Builder() {
    }
    private Builder(SigmaRule source) {
      this.title = source.title();
      this.logSource = source.logSource();
      this.detection = source.detection();
      this.id = source.id();
      this.relatedRules = source.relatedRules();
      this.status = source.status();
      this.description = source.description();
      this.author = source.author();
      this.date = source.date();
      this.references = source.references();
      this.falsePositives = source.falsePositives();
      this.level = source.level();
      this.tags = source.tags();
      this.fields = source.fields();
    }
    @Override
    public SigmaRule.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public SigmaRule.Builder logSource(LogSource logSource) {
      if (logSource == null) {
        throw new NullPointerException("Null logSource");
      }
      this.logSource = logSource;
      return this;
    }
    @Override
    public SigmaRule.Builder detection(Detection detection) {
      if (detection == null) {
        throw new NullPointerException("Null detection");
      }
      this.detection = detection;
      return this;
    }
    @Override
    public SigmaRule.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public SigmaRule.Builder relatedRules(List<RelatedRule> relatedRules) {
      this.relatedRules = relatedRules;
      return this;
    }
    @Override
    public SigmaRule.Builder status(SigmaRule.Status status) {
      this.status = status;
      return this;
    }
    @Override
    public SigmaRule.Builder description(String description) {
      this.description = description;
      return this;
    }
    @Override
    public SigmaRule.Builder author(String author) {
      this.author = author;
      return this;
    }
    @Override
    public SigmaRule.Builder date(DateTime date) {
      this.date = date;
      return this;
    }
    @Override
    public SigmaRule.Builder references(List<String> references) {
      this.references = references;
      return this;
    }
    @Override
    public SigmaRule.Builder falsePositives(List<String> falsePositives) {
      this.falsePositives = falsePositives;
      return this;
    }
    @Override
    public SigmaRule.Builder level(SigmaRule.Level level) {
      this.level = level;
      return this;
    }
    @Override
    public SigmaRule.Builder tags(List<String> tags) {
      this.tags = tags;
      return this;
    }
    @Override
    public SigmaRule.Builder fields(List<String> fields) {
      this.fields = fields;
      return this;
    }
    @Override
    public SigmaRule build() {
      if (this.title == null
          || this.logSource == null
          || this.detection == null) {
        StringBuilder missing = new StringBuilder();
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.logSource == null) {
          missing.append(" logSource");
        }
        if (this.detection == null) {
          missing.append(" detection");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SigmaRule(
          this.title,
          this.logSource,
          this.detection,
          this.id,
          this.relatedRules,
          this.status,
          this.description,
          this.author,
          this.date,
          this.references,
          this.falsePositives,
          this.level,
          this.tags,
          this.fields);
    }
  }

}
