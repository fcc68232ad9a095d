/*
 * Holds the processing content of a bundle as an immutable value of six sets: pipelines, rules,
 * lookup tables, lookup caches, lookup data adapters and pipeline groups. A nested builder
 * receives each set through a chained setter that rejects null. Its build() assembles the value
 * only when all six were given, and otherwise throws with the names of the absent ones. Accessors
 * carry Jackson property names, giving snake_case keys such as lookup_tables and pipeline_groups
 * when serialized. Equality and hashing are defined over all six sets, so under the Set contract
 * two contents with equal elements compare equal whatever set implementations they hold.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

import org.zennoren.plugins.pipelineprocessor.db.PipelineDao;
import org.zennoren.plugins.pipelineprocessor.db.RuleDao;
import org.graylog2.lookup.dto.CacheDto;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.graylog2.lookup.dto.LookupTableDto;

final class AutoValue_BundleProcessingContent extends BundleProcessingContent {

  private final Set<PipelineDao> pipelines;

  private final Set<RuleDao> rules;

  private final Set<LookupTableDto> lookupTables;

  private final Set<CacheDto> lookupCaches;

  private final Set<DataAdapterDto> lookupDataAdapters;

  private final Set<PipelineGroup> pipelineGroups;

  /**
   * Private, so only the builder creates instances; the set references are stored unchanged, and
   * an empty set is a valid value because only null is refused earlier.
   */
  private AutoValue_BundleProcessingContent(
      Set<PipelineDao> pipelines,
      Set<RuleDao> rules,
      Set<LookupTableDto> lookupTables,
      Set<CacheDto> lookupCaches,
      Set<DataAdapterDto> lookupDataAdapters,
      Set<PipelineGroup> pipelineGroups) {
    this.pipelines = pipelines;
    this.rules = rules;
    this.lookupTables = lookupTables;
    this.lookupCaches = lookupCaches;
    this.lookupDataAdapters = lookupDataAdapters;
    this.pipelineGroups = pipelineGroups;
  }

  @JsonProperty(value = "pipelines")
  @Override
  public Set<PipelineDao> pipelines() {
    return pipelines;
  }

  @JsonProperty(value = "rules")
  @Override
  public Set<RuleDao> rules() {
    return rules;
  }

  /**
   * Serialized under the key lookup_tables; the other accessors likewise map to snake_case keys.
   */
  @JsonProperty(value = "lookup_tables")
  @Override
  public Set<LookupTableDto> lookupTables() {
    return lookupTables;
  }

  @JsonProperty(value = "lookup_caches")
  @Override
  public Set<CacheDto> lookupCaches() {
    return lookupCaches;
  }

  @JsonProperty(value = "lookup_data_adapters")
  @Override
  public Set<DataAdapterDto> lookupDataAdapters() {
    return lookupDataAdapters;
  }

  @JsonProperty(value = "pipeline_groups")
  @Override
  public Set<PipelineGroup> pipelineGroups() {
    return pipelineGroups;
  }

  @Override
  public String toString() {
    return "BundleProcessingContent{"
        + "pipelines=" + pipelines + ", "
        + "rules=" + rules + ", "
        + "lookupTables=" + lookupTables + ", "
        + "lookupCaches=" + lookupCaches + ", "
        + "lookupDataAdapters=" + lookupDataAdapters + ", "
        + "pipelineGroups=" + pipelineGroups
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any BundleProcessingContent and compares through its accessors; set equality
    // compares elements with their own equals, so whether two contents match depends on how those
    // element types define equality.
    if (o instanceof BundleProcessingContent) {
      BundleProcessingContent that = (BundleProcessingContent) o;
      return this.pipelines.equals(that.pipelines())
          && this.rules.equals(that.rules())
          && this.lookupTables.equals(that.lookupTables())
          && this.lookupCaches.equals(that.lookupCaches())
          && this.lookupDataAdapters.equals(that.lookupDataAdapters())
          && this.pipelineGroups.equals(that.pipelineGroups());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same fold as elsewhere in this package: start at 1, then for each set multiply by 1000003
    // and XOR its hash, so the first step yields 1000003 before the pipelines hash is mixed in;
    // overflow wraps without error.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= pipelines.hashCode();
    h$ *= 1000003;
    h$ ^= rules.hashCode();
    h$ *= 1000003;
    h$ ^= lookupTables.hashCode();
    h$ *= 1000003;
    h$ ^= lookupCaches.hashCode();
    h$ *= 1000003;
    h$ ^= lookupDataAdapters.hashCode();
    h$ *= 1000003;
    h$ ^= pipelineGroups.hashCode();
    return h$;
  }

  /**
   * Each field stays null until its setter runs; no bit field is needed because every property is
   * an object reference whose null marks it as unset.
   */
  static final class Builder extends BundleProcessingContent.Builder {
    private Set<PipelineDao> pipelines;
    private Set<RuleDao> rules;
    private Set<LookupTableDto> lookupTables;
    private Set<CacheDto> lookupCaches;
    private Set<DataAdapterDto> lookupDataAdapters;
    private Set<PipelineGroup> pipelineGroups;

    Builder() {
    }

    /**
     * Throws at the call rather than at build(), so the stack trace points to the caller that
     * passed null; calling the setter again replaces the earlier set.
     */
    @Override
    public BundleProcessingContent.Builder pipelines(Set<PipelineDao> pipelines) {
      if (pipelines == null) {
        throw new NullPointerException("Null pipelines");
      }
      this.pipelines = pipelines;
      return this;
    }

    @Override
    public BundleProcessingContent.Builder rules(Set<RuleDao> rules) {
      if (rules == null) {
        throw new NullPointerException("Null rules");
      }
      this.rules = rules;
      return this;
    }

    @Override
    public BundleProcessingContent.Builder lookupTables(Set<LookupTableDto> lookupTables) {
      if (lookupTables == null) {
        throw new NullPointerException("Null lookupTables");
      }
      this.lookupTables = lookupTables;
      return this;
    }

    @Override
    public BundleProcessingContent.Builder lookupCaches(Set<CacheDto> lookupCaches) {
      if (lookupCaches == null) {
        throw new NullPointerException("Null lookupCaches");
      }
      this.lookupCaches = lookupCaches;
      return this;
    }

    @Override
    public BundleProcessingContent.Builder lookupDataAdapters(Set<DataAdapterDto> lookupDataAdapters) {
      if (lookupDataAdapters == null) {
        throw new NullPointerException("Null lookupDataAdapters");
      }
      this.lookupDataAdapters = lookupDataAdapters;
      return this;
    }

    @Override
    public BundleProcessingContent.Builder pipelineGroups(Set<PipelineGroup> pipelineGroups) {
      if (pipelineGroups == null) {
        throw new NullPointerException("Null pipelineGroups");
      }
      this.pipelineGroups = pipelineGroups;
      return this;
    }

    @Override
    public BundleProcessingContent build() {
      // With no primitive properties, null checks alone decide completeness, and an empty set
      // counts as supplied.
      if (pipelines == null
          || rules == null
          || lookupTables == null
          || lookupCaches == null
          || lookupDataAdapters == null
          || pipelineGroups == null) {
        // Names are appended in declaration order, not call order, each with a leading space, so
        // missing rules and pipelineGroups give "Missing required properties: rules
        // pipelineGroups".
        StringBuilder missing = new StringBuilder();
        if (pipelines == null) {
          missing.append(" pipelines");
        }
        if (rules == null) {
          missing.append(" rules");
        }
        if (lookupTables == null) {
          missing.append(" lookupTables");
        }
        if (lookupCaches == null) {
          missing.append(" lookupCaches");
        }
        if (lookupDataAdapters == null) {
          missing.append(" lookupDataAdapters");
        }
        if (pipelineGroups == null) {
          missing.append(" pipelineGroups");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The builder keeps its fields after building, so calling build() again yields another
      // instance sharing the same set references.
      return new AutoValue_BundleProcessingContent(
          this.pipelines,
          this.rules,
          this.lookupTables,
          this.lookupCaches,
          this.lookupDataAdapters,
          this.pipelineGroups);
    }
  }

}
