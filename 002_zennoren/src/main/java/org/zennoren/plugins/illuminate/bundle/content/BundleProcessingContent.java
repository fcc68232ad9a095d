/*
 * Jackson fills this AutoValue type through its builder, whose defaults make each absent section
 * an empty set. Lookup tables point at caches and data adapters by id; findCache and
 * findDataAdapter resolve those ids, and BundleContentValidator reports ids that resolve to
 * nothing. PipelineGroup lists its pipelines as plain strings, with an optional tag set.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import org.graylog2.lookup.dto.CacheDto;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.graylog2.lookup.dto.LookupTableDto;
import org.zennoren.plugins.pipelineprocessor.db.PipelineDao;
import org.zennoren.plugins.pipelineprocessor.db.RuleDao;

import javax.annotation.Nullable;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * The bundle's processing content ({@code processing-content.toml}): pipelines, rules, lookup entities
 * and the pipeline groups that route messages to the pipelines.
 */
@AutoValue
@JsonDeserialize(builder = BundleProcessingContent.Builder.class)
public abstract class BundleProcessingContent {
    @JsonProperty(value = "pipelines")
    public abstract Set<PipelineDao> pipelines();

    @JsonProperty(value = "rules")
    public abstract Set<RuleDao> rules();

    /**
     * Each table's dataAdapterId and cacheId are what findDataAdapter and findCache look up during
     * validation.
     */
    @JsonProperty(value = "lookup_tables")
    public abstract Set<LookupTableDto> lookupTables();

    @JsonProperty(value = "lookup_caches")
    public abstract Set<CacheDto> lookupCaches();

    @JsonProperty(value = "lookup_data_adapters")
    public abstract Set<DataAdapterDto> lookupDataAdapters();

    @JsonProperty(value = "pipeline_groups")
    public abstract Set<PipelineGroup> pipelineGroups();

    public Optional<DataAdapterDto> findDataAdapter(String id) {
        // Linear scan returning the first match in set iteration order; Objects.equals lets a null
        // id match an adapter whose id is also null.
        return lookupDataAdapters().stream().filter(adapter -> Objects.equals(adapter.id(), id)).findFirst();
    }

    public Optional<CacheDto> findCache(String id) {
        // Same scan over caches, so with duplicate ids, which cache is found depends on set order.
        return lookupCaches().stream().filter(cache -> Objects.equals(cache.id(), id)).findFirst();
    }

    /** A builder with every set empty, so {@code builder().build()} is the empty content. */
    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            // The JsonCreator on create means parsed files start from these empty sets too, so a
            // file naming no lookup tables still builds. Set.of() is immutable, so nothing can be
            // added to the defaults.
            return new AutoValue_BundleProcessingContent.Builder().pipelines(Set.of()).rules(Set.of())
                    .lookupTables(Set.of()).lookupCaches(Set.of()).lookupDataAdapters(Set.of()).pipelineGroups(Set.of());
        }

        @JsonProperty("pipelines")
        public abstract Builder pipelines(Set<PipelineDao> pipelines);

        @JsonProperty("rules")
        public abstract Builder rules(Set<RuleDao> rules);

        @JsonProperty("lookup_tables")
        public abstract Builder lookupTables(Set<LookupTableDto> lookupTables);

        @JsonProperty("lookup_caches")
        public abstract Builder lookupCaches(Set<CacheDto> lookupCaches);

        @JsonProperty("lookup_data_adapters")
        public abstract Builder lookupDataAdapters(Set<DataAdapterDto> lookupDataAdapters);

        @JsonProperty("pipeline_groups")
        public abstract Builder pipelineGroups(Set<PipelineGroup> pipelineGroups);

        public abstract BundleProcessingContent build();
    }

    /**
     * Id and title are required; description defaults to an empty string and pipelines to an empty
     * set.
     */
    @AutoValue
    @JsonDeserialize(builder = PipelineGroup.Builder.class)
    public abstract static class PipelineGroup {
        @JsonProperty(value = "id")
        public abstract String id();

        @JsonProperty(value = "title")
        public abstract String title();

        @JsonProperty(value = "description")
        public abstract String description();

        @JsonProperty(value = "pipelines")
        public abstract Set<String> pipelines();

        /**
         * Null rather than empty when the group has no tags key.
         */
        @JsonProperty(value = "tags")
        @Nullable
        public abstract Set<String> tags();

        @AutoValue.Builder
        public abstract static class Builder {
            @JsonCreator
            public static Builder create() {
                return new AutoValue_BundleProcessingContent_PipelineGroup.Builder().description("").pipelines(Set.of());
            }

            @JsonProperty("id")
            public abstract Builder id(String id);

            @JsonProperty("title")
            public abstract Builder title(String title);

            @JsonProperty("description")
            public abstract Builder description(String description);

            @JsonProperty("pipelines")
            public abstract Builder pipelines(Set<String> pipelines);

            @JsonProperty("tags")
            public abstract Builder tags(@Nullable Set<String> tags);

            public abstract PipelineGroup build();
        }
    }
}
