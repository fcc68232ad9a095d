/*
 * Holds one immutable anomaly detector record whose accessors carry Jackson property names, so it
 * is written as JSON with underscore-prefixed keys such as _id and _seq_no for document metadata
 * and snake_case keys for its settings. Instances come from the nested Builder: callers chain
 * setters, and build() checks that name, description, timeField, indices, featureAttributes,
 * detectionInterval and windowDelay are all present before calling the private constructor. equals
 * and hashCode compare every field against any AnomalyDetector through its accessors, and toString
 * lists the fields in declaration order.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Fields are final and set once in the constructor, so a built detector never changes its
 * references; the list fields hold the very lists the builder received, not copies, so changing
 * such a list afterwards changes this object too.
 */
final class AutoValue_AnomalyDetector extends AnomalyDetector {

  /**
   * The six nullable fields from here on are the document metadata; a detector may be built
   * without any of them.
   */
  @Nullable
  private final String id;

  @Nullable
  private final String index;

  @Nullable
  private final Integer version;

  @Nullable
  private final Integer sequenceNumber;

  @Nullable
  private final Integer primaryTerm;

  @Nullable
  private final Double score;

  /**
   * Required: build() refuses to finish while name is null, so accessors, equals and hashCode use
   * it without null checks.
   */
  private final String name;

  private final String description;

  private final String timeField;

  /**
   * Required, like name; an empty list passes every check here.
   */
  private final List<String> indices;

  @Nullable
  private final Integer shingleSize;

  @Nullable
  private final Integer schemaVersion;

  /**
   * Required; an empty feature list is accepted and written as [].
   */
  private final List<Feature> featureAttributes;

  @Nullable
  private final OpenSearchQuery filterQuery;

  /**
   * Required, together with windowDelay below.
   */
  private final DetectorPeriod detectionInterval;

  private final DetectorPeriod windowDelay;

  @Nullable
  private final Long lastUpdateTime;

  @Nullable
  private final List<String> categoryField;

  @Nullable
  private final String detectorType;

  /**
   * Private, and build() is the caller shown here; it runs after the required fields are checked,
   * so no validation is repeated.
   */
  private AutoValue_AnomalyDetector(
      @Nullable String id,
      @Nullable String index,
      @Nullable Integer version,
      @Nullable Integer sequenceNumber,
      @Nullable Integer primaryTerm,
      @Nullable Double score,
      String name,
      String description,
      String timeField,
      List<String> indices,
      @Nullable Integer shingleSize,
      @Nullable Integer schemaVersion,
      List<Feature> featureAttributes,
      @Nullable OpenSearchQuery filterQuery,
      DetectorPeriod detectionInterval,
      DetectorPeriod windowDelay,
      @Nullable Long lastUpdateTime,
      @Nullable List<String> categoryField,
      @Nullable String detectorType) {
    this.id = id;
    this.index = index;
    this.version = version;
    this.sequenceNumber = sequenceNumber;
    this.primaryTerm = primaryTerm;
    this.score = score;
    this.name = name;
    this.description = description;
    this.timeField = timeField;
    this.indices = indices;
    this.shingleSize = shingleSize;
    this.schemaVersion = schemaVersion;
    this.featureAttributes = featureAttributes;
    this.filterQuery = filterQuery;
    this.detectionInterval = detectionInterval;
    this.windowDelay = windowDelay;
    this.lastUpdateTime = lastUpdateTime;
    this.categoryField = categoryField;
    this.detectorType = detectorType;
  }

  /**
   * NON_EMPTY drops _id from the JSON when it is null or has zero length, which is stricter than
   * the NON_NULL rule on the other metadata fields.
   */
  @Override
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @JsonProperty("_id")
  @Nullable
  public String id() {
    return id;
  }

  /**
   * With no per-property inclusion rule, whether a null _index is written depends only on the
   * mapper's default settings.
   */
  @Override
  @JsonProperty("_index")
  @Nullable
  public String index() {
    return index;
  }

  /**
   * NON_NULL leaves _version out of the JSON while unset; _seq_no, _primary_term and _score below
   * follow the same rule.
   */
  @Override
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("_version")
  @Nullable
  public Integer version() {
    return version;
  }

  @Override
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("_seq_no")
  @Nullable
  public Integer sequenceNumber() {
    return sequenceNumber;
  }

  @Override
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("_primary_term")
  @Nullable
  public Integer primaryTerm() {
    return primaryTerm;
  }

  @Override
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("_score")
  @Nullable
  public Double score() {
    return score;
  }

  /**
   * name, description, time_field and indices carry no inclusion rule because a built detector
   * never holds null in them.
   */
  @Override
  @JsonProperty("name")
  public String name() {
    return name;
  }

  @Override
  @JsonProperty("description")
  public String description() {
    return description;
  }

  @Override
  @JsonProperty("time_field")
  public String timeField() {
    return timeField;
  }

  @Override
  @JsonProperty("indices")
  public List<String> indices() {
    return indices;
  }

  @Override
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("shingle_size")
  @Nullable
  public Integer shingleSize() {
    return shingleSize;
  }

  @Override
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("schema_version")
  @Nullable
  public Integer schemaVersion() {
    return schemaVersion;
  }

  /**
   * NON_NULL can never drop this value, since build() rejects a null list.
   */
  @Override
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("feature_attributes")
  public List<Feature> featureAttributes() {
    return featureAttributes;
  }

  @Override
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("filter_query")
  @Nullable
  public OpenSearchQuery filterQuery() {
    return filterQuery;
  }

  /**
   * Required, so this key is always present in the output.
   */
  @Override
  @JsonProperty("detection_interval")
  public DetectorPeriod detectionInterval() {
    return detectionInterval;
  }

  @Override
  @JsonProperty("window_delay")
  public DetectorPeriod windowDelay() {
    return windowDelay;
  }

  @Override
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("last_update_time")
  @Nullable
  public Long lastUpdateTime() {
    return lastUpdateTime;
  }

  @Override
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("category_field")
  @Nullable
  public List<String> categoryField() {
    return categoryField;
  }

  @Override
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("detector_type")
  @Nullable
  public String detectorType() {
    return detectorType;
  }

  /**
   * Nulls print as the text null, and nested lists and objects use their own toString.
   */
  @Override
  public String toString() {
    return "AnomalyDetector{"
        + "id=" + id + ", "
        + "index=" + index + ", "
        + "version=" + version + ", "
        + "sequenceNumber=" + sequenceNumber + ", "
        + "primaryTerm=" + primaryTerm + ", "
        + "score=" + score + ", "
        + "name=" + name + ", "
        + "description=" + description + ", "
        + "timeField=" + timeField + ", "
        + "indices=" + indices + ", "
        + "shingleSize=" + shingleSize + ", "
        + "schemaVersion=" + schemaVersion + ", "
        + "featureAttributes=" + featureAttributes + ", "
        + "filterQuery=" + filterQuery + ", "
        + "detectionInterval=" + detectionInterval + ", "
        + "windowDelay=" + windowDelay + ", "
        + "lastUpdateTime=" + lastUpdateTime + ", "
        + "categoryField=" + categoryField + ", "
        + "detectorType=" + detectorType
        + "}";
  }

  /**
   * Fields that may be null count as equal when both sides are null; required fields call equals
   * directly, since build() guarantees they are non-null on this side.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any AnomalyDetector, not only this class, reading the other side only through its
    // accessors; a null argument fails this test and gives false.
    if (o instanceof AnomalyDetector) {
      AnomalyDetector that = (AnomalyDetector) o;
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && (this.index == null ? that.index() == null : this.index.equals(that.index()))
          && (this.version == null ? that.version() == null : this.version.equals(that.version()))
          && (this.sequenceNumber == null ? that.sequenceNumber() == null : this.sequenceNumber.equals(that.sequenceNumber()))
          && (this.primaryTerm == null ? that.primaryTerm() == null : this.primaryTerm.equals(that.primaryTerm()))
          && (this.score == null ? that.score() == null : this.score.equals(that.score()))
          && this.name.equals(that.name())
          && this.description.equals(that.description())
          && this.timeField.equals(that.timeField())
          && this.indices.equals(that.indices())
          && (this.shingleSize == null ? that.shingleSize() == null : this.shingleSize.equals(that.shingleSize()))
          && (this.schemaVersion == null ? that.schemaVersion() == null : this.schemaVersion.equals(that.schemaVersion()))
          && this.featureAttributes.equals(that.featureAttributes())
          && (this.filterQuery == null ? that.filterQuery() == null : this.filterQuery.equals(that.filterQuery()))
          && this.detectionInterval.equals(that.detectionInterval())
          && this.windowDelay.equals(that.windowDelay())
          && (this.lastUpdateTime == null ? that.lastUpdateTime() == null : this.lastUpdateTime.equals(that.lastUpdateTime()))
          && (this.categoryField == null ? that.categoryField() == null : this.categoryField.equals(that.categoryField()))
          && (this.detectorType == null ? that.detectorType() == null : this.detectorType.equals(that.detectorType()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the fields in the same order equals checks them: multiply the running value by
    // 1000003, then XOR in the field's hash, with 0 for a null field; for example a null id leaves
    // h$ at 1 × 1000003 = 1000003 after its step; overflow simply wraps the int.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= (index == null) ? 0 : index.hashCode();
    h$ *= 1000003;
    h$ ^= (version == null) ? 0 : version.hashCode();
    h$ *= 1000003;
    h$ ^= (sequenceNumber == null) ? 0 : sequenceNumber.hashCode();
    h$ *= 1000003;
    h$ ^= (primaryTerm == null) ? 0 : primaryTerm.hashCode();
    h$ *= 1000003;
    h$ ^= (score == null) ? 0 : score.hashCode();
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    h$ ^= timeField.hashCode();
    h$ *= 1000003;
    h$ ^= indices.hashCode();
    h$ *= 1000003;
    h$ ^= (shingleSize == null) ? 0 : shingleSize.hashCode();
    h$ *= 1000003;
    h$ ^= (schemaVersion == null) ? 0 : schemaVersion.hashCode();
    h$ *= 1000003;
    h$ ^= featureAttributes.hashCode();
    h$ *= 1000003;
    h$ ^= (filterQuery == null) ? 0 : filterQuery.hashCode();
    h$ *= 1000003;
    h$ ^= detectionInterval.hashCode();
    h$ *= 1000003;
    h$ ^= windowDelay.hashCode();
    h$ *= 1000003;
    h$ ^= (lastUpdateTime == null) ? 0 : lastUpdateTime.hashCode();
    h$ *= 1000003;
    h$ ^= (categoryField == null) ? 0 : categoryField.hashCode();
    h$ *= 1000003;
    h$ ^= (detectorType == null) ? 0 : detectorType.hashCode();
    return h$;
  }

  /**
   * Mutable holder: setters for required fields reject null at once, and setters for optional
   * fields accept it. build() does not reset anything, so one builder can produce several
   * detectors from its current values.
   */
  static final class Builder extends AnomalyDetector.Builder {
    private String id;
    private String index;
    private Integer version;
    private Integer sequenceNumber;
    private Integer primaryTerm;
    private Double score;
    private String name;
    private String description;
    private String timeField;
    private List<String> indices;
    private Integer shingleSize;
    private Integer schemaVersion;
    private List<Feature> featureAttributes;
    private OpenSearchQuery filterQuery;
    private DetectorPeriod detectionInterval;
    private DetectorPeriod windowDelay;
    private Long lastUpdateTime;
    private List<String> categoryField;
    private String detectorType;
    /**
     * Package-private, so only code in this package can create a builder directly.
     */
    Builder() {
    }
    /**
     * Optional setters store null as given, which clears any value set earlier.
     */
    @Override
    public AnomalyDetector.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public AnomalyDetector.Builder index(String index) {
      this.index = index;
      return this;
    }
    @Override
    public AnomalyDetector.Builder version(Integer version) {
      this.version = version;
      return this;
    }
    @Override
    public AnomalyDetector.Builder sequenceNumber(Integer sequenceNumber) {
      this.sequenceNumber = sequenceNumber;
      return this;
    }
    @Override
    public AnomalyDetector.Builder primaryTerm(Integer primaryTerm) {
      this.primaryTerm = primaryTerm;
      return this;
    }
    @Override
    public AnomalyDetector.Builder score(Double score) {
      this.score = score;
      return this;
    }
    /**
     * Throws NullPointerException naming the field, so a null is reported at the call that passed
     * it rather than later in build().
     */
    @Override
    public AnomalyDetector.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public AnomalyDetector.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public AnomalyDetector.Builder timeField(String timeField) {
      if (timeField == null) {
        throw new NullPointerException("Null timeField");
      }
      this.timeField = timeField;
      return this;
    }
    @Override
    public AnomalyDetector.Builder indices(List<String> indices) {
      if (indices == null) {
        throw new NullPointerException("Null indices");
      }
      this.indices = indices;
      return this;
    }
    @Override
    public AnomalyDetector.Builder shingleSize(Integer shingleSize) {
      this.shingleSize = shingleSize;
      return this;
    }
    @Override
    public AnomalyDetector.Builder schemaVersion(Integer schemaVersion) {
      this.schemaVersion = schemaVersion;
      return this;
    }
    @Override
    public AnomalyDetector.Builder featureAttributes(List<Feature> featureAttributes) {
      if (featureAttributes == null) {
        throw new NullPointerException("Null featureAttributes");
      }
      this.featureAttributes = featureAttributes;
      return this;
    }
    @Override
    public AnomalyDetector.Builder filterQuery(OpenSearchQuery filterQuery) {
      this.filterQuery = filterQuery;
      return this;
    }
    @Override
    public AnomalyDetector.Builder detectionInterval(DetectorPeriod detectionInterval) {
      if (detectionInterval == null) {
        throw new NullPointerException("Null detectionInterval");
      }
      this.detectionInterval = detectionInterval;
      return this;
    }
    @Override
    public AnomalyDetector.Builder windowDelay(DetectorPeriod windowDelay) {
      if (windowDelay == null) {
        throw new NullPointerException("Null windowDelay");
      }
      this.windowDelay = windowDelay;
      return this;
    }
    @Override
    public AnomalyDetector.Builder lastUpdateTime(Long lastUpdateTime) {
      this.lastUpdateTime = lastUpdateTime;
      return this;
    }
    @Override
    public AnomalyDetector.Builder categoryField(List<String> categoryField) {
      this.categoryField = categoryField;
      return this;
    }
    @Override
    public AnomalyDetector.Builder detectorType(String detectorType) {
      this.detectorType = detectorType;
      return this;
    }
    /**
     * A required field can only be null here if its setter was never called, because the setters
     * reject null.
     */
    @Override
    public AnomalyDetector build() {
      if (name == null
          || description == null
          || timeField == null
          || indices == null
          || featureAttributes == null
          || detectionInterval == null
          || windowDelay == null) {
        // Collects every missing field before throwing, so a single IllegalStateException names
        // them all; for example a builder with only name and indices set fails with "Missing
        // required properties: description timeField featureAttributes detectionInterval
        // windowDelay".
        StringBuilder missing = new StringBuilder();
        if (name == null) {
          missing.append(" name");
        }
        if (description == null) {
          missing.append(" description");
        }
        if (timeField == null) {
          missing.append(" timeField");
        }
        if (indices == null) {
          missing.append(" indices");
        }
        if (featureAttributes == null) {
          missing.append(" featureAttributes");
        }
        if (detectionInterval == null) {
          missing.append(" detectionInterval");
        }
        if (windowDelay == null) {
          missing.append(" windowDelay");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Builder values are passed by reference, so the new detector shares its lists with this
      // builder and with any later detector it builds.
      return new AutoValue_AnomalyDetector(
          this.id,
          this.index,
          this.version,
          this.sequenceNumber,
          this.primaryTerm,
          this.score,
          this.name,
          this.description,
          this.timeField,
          this.indices,
          this.shingleSize,
          this.schemaVersion,
          this.featureAttributes,
          this.filterQuery,
          this.detectionInterval,
          this.windowDelay,
          this.lastUpdateTime,
          this.categoryField,
          this.detectorType);
    }
  }

}
