/*
 * Holds one immutable detector configuration whose accessors carry the JSON property names and the
 * Mongo id mappings used to store and serialize it. Instances are created only through the nested
 * Builder. The Builder collects values, and build refuses to construct the object until scope,
 * name, title and description are non-null and all six primitive properties have been set
 * explicitly. Every other reference property is optional and may be null. equals and hashCode both
 * cover all twenty properties, so two configs are equal only when every value matches.
 */
package org.zennoren.plugins.securityapp.anomaly.config;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_DetectorConfig extends DetectorConfig {

    /**
     * Null until the config has been stored, because the Builder accepts any id, including none.
     */
    @Nullable
    private final String id;
    /**
     * Serialized under the key "_scope" rather than "scope"; see the accessor.
     */
    private final String scope;
    private final String name;
    private final String title;
    private final String description;
    private final boolean enabled;
    private final boolean wasCreated;
    @Nullable
    private final String currentStatus;
    @Nullable
    private final String timeField;
    @Nullable
    private final List<String> indices;
    @Nullable
    private final List<FeatureField> featureFields;
    @Nullable
    private final List<String> categoryField;
    /**
     * The three interval and size values are stored exactly as given, with no range check. The
     * Builder only ensures that each was set, so zero or a negative number is kept as is.
     */
    private final int detectorIntervalMinutes;
    private final int windowDelayMinutes;
    private final int shingleSize;
    /**
     * Present only when something has gone wrong. The accessor leaves it out of JSON when it is
     * null.
     */
    @Nullable
    private final String error;
    @Nullable
    private final String openSearchId;
    @Nullable
    private final DateTime lastAnomalyResultsRetrieved;
    @Nullable
    private final String eventDefinitionId;
    private final boolean eventDefinitionEnabled;

    /**
     * Private, so the only way in is Builder.build, which has already rejected null for the four
     * required strings. The list arguments are stored as the same references that were passed in,
     * not copied.
     */
    private AutoValue_DetectorConfig(
            @Nullable String id,
            String scope,
            String name,
            String title,
            String description,
            boolean enabled,
            boolean wasCreated,
            @Nullable String currentStatus,
            @Nullable String timeField,
            @Nullable List<String> indices,
            @Nullable List<FeatureField> featureFields,
            @Nullable List<String> categoryField,
            int detectorIntervalMinutes,
            int windowDelayMinutes,
            int shingleSize,
            @Nullable String error,
            @Nullable String openSearchId,
            @Nullable DateTime lastAnomalyResultsRetrieved,
            @Nullable String eventDefinitionId,
            boolean eventDefinitionEnabled) {
        this.id = id;
        this.scope = scope;
        this.name = name;
        this.title = title;
        this.description = description;
        this.enabled = enabled;
        this.wasCreated = wasCreated;
        this.currentStatus = currentStatus;
        this.timeField = timeField;
        this.indices = indices;
        this.featureFields = featureFields;
        this.categoryField = categoryField;
        this.detectorIntervalMinutes = detectorIntervalMinutes;
        this.windowDelayMinutes = windowDelayMinutes;
        this.shingleSize = shingleSize;
        this.error = error;
        this.openSearchId = openSearchId;
        this.lastAnomalyResultsRetrieved = lastAnomalyResultsRetrieved;
        this.eventDefinitionId = eventDefinitionId;
        this.eventDefinitionEnabled = eventDefinitionEnabled;
    }

    @Override
    @JsonProperty("id")
    @Nullable
    @Id
    @ObjectId
    public String id() {
        return id;
    }

    /**
     * The underscore key is the only place where the JSON name of this property differs from its
     * Java name apart from case style.
     */
    @Override
    @JsonProperty("_scope")
    public String scope() {
        return scope;
    }

    @Override
    @JsonProperty("name")
    public String name() {
        return name;
    }

    @Override
    @JsonProperty("title")
    public String title() {
        return title;
    }

    @Override
    @JsonProperty("description")
    public String description() {
        return description;
    }

    @Override
    @JsonProperty("enabled")
    public boolean enabled() {
        return enabled;
    }

    @Override
    @JsonProperty("was_created")
    public boolean wasCreated() {
        return wasCreated;
    }

    @Override
    @JsonProperty("current_status")
    @Nullable
    public String currentStatus() {
        return currentStatus;
    }

    @Override
    @JsonProperty("time_field")
    @Nullable
    public String timeField() {
        return timeField;
    }

    @Override
    @JsonProperty("indices")
    @Nullable
    public List<String> indices() {
        return indices;
    }

    @Override
    @JsonProperty("feature_fields")
    @Nullable
    public List<FeatureField> featureFields() {
        return featureFields;
    }

    @Override
    @JsonProperty("category_field")
    @Nullable
    public List<String> categoryField() {
        return categoryField;
    }

    @Override
    @JsonProperty("detector_interval_minutes")
    public int detectorIntervalMinutes() {
        return detectorIntervalMinutes;
    }

    @Override
    @JsonProperty("window_delay_minutes")
    public int windowDelayMinutes() {
        return windowDelayMinutes;
    }

    @Override
    @JsonProperty("shingle_size")
    public int shingleSize() {
        return shingleSize;
    }

    /**
     * NON_NULL means the error_message key is left out of the output entirely when there is no
     * error, rather than written as null.
     */
    @Override
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("error_message")
    @Nullable
    public String error() {
        return error;
    }

    /**
     * Like error, this key is written only when the value is present.
     */
    @Override
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("opensearch_detector_id")
    @Nullable
    public String openSearchId() {
        return openSearchId;
    }

    @Override
    @JsonProperty("last_anomaly_results_retrieved")
    @Nullable
    public DateTime lastAnomalyResultsRetrieved() {
        return lastAnomalyResultsRetrieved;
    }

    @Override
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("event_definition_id")
    @Nullable
    @ObjectId
    public String eventDefinitionId() {
        return eventDefinitionId;
    }

    @Override
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("event_definition_enabled")
    public boolean eventDefinitionEnabled() {
        return eventDefinitionEnabled;
    }

    /**
     * Lists every property in declaration order under the label DetectorConfig, printing null
     * values as "null".
     */
    @Override
    public String toString() {
        return "DetectorConfig{"
                + "id=" + id + ", "
                + "scope=" + scope + ", "
                + "name=" + name + ", "
                + "title=" + title + ", "
                + "description=" + description + ", "
                + "enabled=" + enabled + ", "
                + "wasCreated=" + wasCreated + ", "
                + "currentStatus=" + currentStatus + ", "
                + "timeField=" + timeField + ", "
                + "indices=" + indices + ", "
                + "featureFields=" + featureFields + ", "
                + "categoryField=" + categoryField + ", "
                + "detectorIntervalMinutes=" + detectorIntervalMinutes + ", "
                + "windowDelayMinutes=" + windowDelayMinutes + ", "
                + "shingleSize=" + shingleSize + ", "
                + "error=" + error + ", "
                + "openSearchId=" + openSearchId + ", "
                + "lastAnomalyResultsRetrieved=" + lastAnomalyResultsRetrieved + ", "
                + "eventDefinitionId=" + eventDefinitionId + ", "
                + "eventDefinitionEnabled=" + eventDefinitionEnabled
                + "}";
    }

    /**
     * Accepts any DetectorConfig, not just this class, and reads the other side through its
     * accessors. The four required strings are compared directly because build guarantees they are
     * non-null here, while every nullable property is compared with a null check on this side
     * first.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof DetectorConfig) {
            DetectorConfig that = (DetectorConfig) o;
            return (this.id == null ? that.id() == null : this.id.equals(that.id()))
                    && this.scope.equals(that.scope())
                    && this.name.equals(that.name())
                    && this.title.equals(that.title())
                    && this.description.equals(that.description())
                    && this.enabled == that.enabled()
                    && this.wasCreated == that.wasCreated()
                    && (this.currentStatus == null ? that.currentStatus() == null : this.currentStatus.equals(that.currentStatus()))
                    && (this.timeField == null ? that.timeField() == null : this.timeField.equals(that.timeField()))
                    && (this.indices == null ? that.indices() == null : this.indices.equals(that.indices()))
                    && (this.featureFields == null ? that.featureFields() == null : this.featureFields.equals(that.featureFields()))
                    && (this.categoryField == null ? that.categoryField() == null : this.categoryField.equals(that.categoryField()))
                    && this.detectorIntervalMinutes == that.detectorIntervalMinutes()
                    && this.windowDelayMinutes == that.windowDelayMinutes()
                    && this.shingleSize == that.shingleSize()
                    && (this.error == null ? that.error() == null : this.error.equals(that.error()))
                    && (this.openSearchId == null ? that.openSearchId() == null : this.openSearchId.equals(that.openSearchId()))
                    && (this.lastAnomalyResultsRetrieved == null ? that.lastAnomalyResultsRetrieved() == null : this.lastAnomalyResultsRetrieved.equals(that.lastAnomalyResultsRetrieved()))
                    && (this.eventDefinitionId == null ? that.eventDefinitionId() == null : this.eventDefinitionId.equals(that.eventDefinitionId()))
                    && this.eventDefinitionEnabled == that.eventDefinitionEnabled();
        }
        return false;
    }

    /**
     * Starts at 1, then for each property multiplies the running value by 1000003 and XORs in that
     * property's hash, with null counted as 0. Integer overflow simply wraps around. Example:
     * after the first step h$ is 1000003, and it stays 1000003 when id is null. The property order
     * matches equals, so equal configs always give equal hashes.
     */
    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (id == null) ? 0 : id.hashCode();
        h$ *= 1000003;
        h$ ^= scope.hashCode();
        h$ *= 1000003;
        h$ ^= name.hashCode();
        h$ *= 1000003;
        h$ ^= title.hashCode();
        h$ *= 1000003;
        h$ ^= description.hashCode();
        h$ *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        h$ ^= enabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= wasCreated ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= (currentStatus == null) ? 0 : currentStatus.hashCode();
        h$ *= 1000003;
        h$ ^= (timeField == null) ? 0 : timeField.hashCode();
        h$ *= 1000003;
        h$ ^= (indices == null) ? 0 : indices.hashCode();
        h$ *= 1000003;
        h$ ^= (featureFields == null) ? 0 : featureFields.hashCode();
        h$ *= 1000003;
        h$ ^= (categoryField == null) ? 0 : categoryField.hashCode();
        h$ *= 1000003;
        // An int property is XORed in as its own value, so a value of 0 leaves h$ unchanged at
        // this step.
        h$ ^= detectorIntervalMinutes;
        h$ *= 1000003;
        h$ ^= windowDelayMinutes;
        h$ *= 1000003;
        h$ ^= shingleSize;
        h$ *= 1000003;
        h$ ^= (error == null) ? 0 : error.hashCode();
        h$ *= 1000003;
        h$ ^= (openSearchId == null) ? 0 : openSearchId.hashCode();
        h$ *= 1000003;
        h$ ^= (lastAnomalyResultsRetrieved == null) ? 0 : lastAnomalyResultsRetrieved.hashCode();
        h$ *= 1000003;
        h$ ^= (eventDefinitionId == null) ? 0 : eventDefinitionId.hashCode();
        h$ *= 1000003;
        h$ ^= eventDefinitionEnabled ? 1231 : 1237;
        return h$;
    }

    /**
     * A mutable, single-use-style collector that keeps the last value given to each setter. It can
     * still be called again after build, and later changes do not affect configs that were already
     * built.
     */
    static final class Builder extends DetectorConfig.Builder {
        private String id;
        private String scope;
        private String name;
        private String title;
        private String description;
        private boolean enabled;
        private boolean wasCreated;
        private String currentStatus;
        private String timeField;
        private List<String> indices;
        private List<FeatureField> featureFields;
        private List<String> categoryField;
        private int detectorIntervalMinutes;
        private int windowDelayMinutes;
        private int shingleSize;
        private String error;
        private String openSearchId;
        private DateTime lastAnomalyResultsRetrieved;
        private String eventDefinitionId;
        private boolean eventDefinitionEnabled;
        /**
         * One bit per primitive property, because the default values 0 and false cannot show
         * whether a setter was called. The bits are enabled 1, wasCreated 2,
         * detectorIntervalMinutes 4, windowDelayMinutes 8, shingleSize 16 and
         * eventDefinitionEnabled 32, so all six set gives 63.
         */
        private byte set$0;

        /**
         * This setter has no null check, since id is optional and may stay null until the config
         * is stored.
         */
        @Override
        public DetectorConfig.Builder id(String id) {
            this.id = id;
            return this;
        }

        /**
         * The four required strings reject null right away, at the setter, instead of waiting for
         * build.
         */
        @Override
        public DetectorConfig.Builder scope(String scope) {
            if (scope == null) {
                throw new NullPointerException("Null scope");
            }
            this.scope = scope;
            return this;
        }

        @Override
        public DetectorConfig.Builder name(String name) {
            if (name == null) {
                throw new NullPointerException("Null name");
            }
            this.name = name;
            return this;
        }

        @Override
        public DetectorConfig.Builder title(String title) {
            if (title == null) {
                throw new NullPointerException("Null title");
            }
            this.title = title;
            return this;
        }

        @Override
        public DetectorConfig.Builder description(String description) {
            if (description == null) {
                throw new NullPointerException("Null description");
            }
            this.description = description;
            return this;
        }

        /**
         * Setting false still marks the property as given, because the bit records the call, not
         * the value.
         */
        @Override
        public DetectorConfig.Builder enabled(boolean enabled) {
            this.enabled = enabled;
            set$0 |= (byte) 1;
            return this;
        }

        @Override
        public DetectorConfig.Builder wasCreated(boolean wasCreated) {
            this.wasCreated = wasCreated;
            set$0 |= (byte) 2;
            return this;
        }

        /**
         * The optional reference setters accept null and set no bit, so leaving them unset is
         * never reported as missing.
         */
        @Override
        public DetectorConfig.Builder currentStatus(String currentStatus) {
            this.currentStatus = currentStatus;
            return this;
        }

        @Override
        public DetectorConfig.Builder timeField(String timeField) {
            this.timeField = timeField;
            return this;
        }

        @Override
        public DetectorConfig.Builder indices(List<String> indices) {
            this.indices = indices;
            return this;
        }

        @Override
        public DetectorConfig.Builder featureFields(List<FeatureField> featureFields) {
            this.featureFields = featureFields;
            return this;
        }

        @Override
        public DetectorConfig.Builder categoryField(List<String> categoryField) {
            this.categoryField = categoryField;
            return this;
        }

        /**
         * A value of 0 is accepted and still sets bit 4, which satisfies build.
         */
        @Override
        public DetectorConfig.Builder detectorIntervalMinutes(int detectorIntervalMinutes) {
            this.detectorIntervalMinutes = detectorIntervalMinutes;
            set$0 |= (byte) 4;
            return this;
        }

        @Override
        public DetectorConfig.Builder windowDelayMinutes(int windowDelayMinutes) {
            this.windowDelayMinutes = windowDelayMinutes;
            set$0 |= (byte) 8;
            return this;
        }

        @Override
        public DetectorConfig.Builder shingleSize(int shingleSize) {
            this.shingleSize = shingleSize;
            set$0 |= (byte) 16;
            return this;
        }

        @Override
        public DetectorConfig.Builder error(String error) {
            this.error = error;
            return this;
        }

        @Override
        public DetectorConfig.Builder openSearchId(String openSearchId) {
            this.openSearchId = openSearchId;
            return this;
        }

        @Override
        public DetectorConfig.Builder lastAnomalyResultsRetrieved(DateTime lastAnomalyResultsRetrieved) {
            this.lastAnomalyResultsRetrieved = lastAnomalyResultsRetrieved;
            return this;
        }

        @Override
        public DetectorConfig.Builder eventDefinitionId(String eventDefinitionId) {
            this.eventDefinitionId = eventDefinitionId;
            return this;
        }

        @Override
        public DetectorConfig.Builder eventDefinitionEnabled(boolean eventDefinitionEnabled) {
            this.eventDefinitionEnabled = eventDefinitionEnabled;
            set$0 |= (byte) 32;
            return this;
        }

        /**
         * Fails with IllegalStateException that names every missing property, not just the first
         * one found. Example: if everything is set except title and shingleSize, set$0 is
         * 1+2+4+8+32 = 47, and the message reads "Missing required properties: title shingleSize",
         * with the strings listed before the bit-tracked properties.
         */
        @Override
        public DetectorConfig build() {
            // A quick combined check. The detailed list of missing properties is built only on the
            // failure path.
            if (set$0 != 63 || scope == null || name == null || title == null || description == null) {
                StringBuilder missing = new StringBuilder();
                if (scope == null) {
                    missing.append(" scope");
                }
                if (name == null) {
                    missing.append(" name");
                }
                if (title == null) {
                    missing.append(" title");
                }
                if (description == null) {
                    missing.append(" description");
                }
                if ((set$0 & 1) == 0) {
                    missing.append(" enabled");
                }
                if ((set$0 & 2) == 0) {
                    missing.append(" wasCreated");
                }
                if ((set$0 & 4) == 0) {
                    missing.append(" detectorIntervalMinutes");
                }
                if ((set$0 & 8) == 0) {
                    missing.append(" windowDelayMinutes");
                }
                if ((set$0 & 16) == 0) {
                    missing.append(" shingleSize");
                }
                if ((set$0 & 32) == 0) {
                    missing.append(" eventDefinitionEnabled");
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // The new config receives the builder's current list references, so if a caller later
            // changes a list it passed in, the built config sees that change too.
            return new AutoValue_DetectorConfig(
                    this.id,
                    this.scope,
                    this.name,
                    this.title,
                    this.description,
                    this.enabled,
                    this.wasCreated,
                    this.currentStatus,
                    this.timeField,
                    this.indices,
                    this.featureFields,
                    this.categoryField,
                    this.detectorIntervalMinutes,
                    this.windowDelayMinutes,
                    this.shingleSize,
                    this.error,
                    this.openSearchId,
                    this.lastAnomalyResultsRetrieved,
                    this.eventDefinitionId,
                    this.eventDefinitionEnabled);
        }
    }

}
