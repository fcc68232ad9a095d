/*
 * Jackson reads the metadata into AutoValue types through their builders, whose create methods are
 * the JSON creators. Absent keys keep the defaults set there, and missing required keys make
 * build() fail. Bundle is a plain record; Pack, SpotlightPack and Index are nested value types.
 * Packs refer to indices by id through requiredIndices and to lookup tables by id; findIndices
 * resolves the first kind, and BundleContentValidator checks both.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The bundle's description file ({@code bundle.toml}): the bundle itself, its processing packs,
 * spotlight packs and the indices the packs need.
 */
@AutoValue
@JsonDeserialize(builder = BundleMetadata.Builder.class)
public abstract class BundleMetadata {
    /**
     * Required: no default is set, so metadata without a bundle table fails to build.
     */
    @JsonProperty("bundle")
    public abstract Bundle bundle();

    /**
     * Null, not empty, when the file lists no spotlight packs.
     */
    @JsonProperty("spotlight_packs")
    @Nullable
    public abstract List<SpotlightPack> spotlightPacks();

    /**
     * Required with no default, unlike indices.
     */
    @JsonProperty("packs")
    public abstract List<Pack> packs();

    /**
     * Defaults to an empty list through Builder.create, in which case findIndices returns nothing.
     */
    @JsonProperty("indices")
    public abstract List<Index> indices();

    /** The indices with the given ids. */
    public Collection<Index> findIndices(Set<String> indexIds) {
        // Result order follows indices(), not the id set, and ids with no declared index are
        // dropped silently, e.g. indices a, b, c with ids {c, a, x} give [a, c].
        return indices().stream().filter(index -> indexIds.contains(index.id())).collect(Collectors.toList());
    }

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * Jackson calls this to start each parsed metadata object, which is how the defaults set
         * here apply to parsed files.
         */
        @JsonCreator
        public static Builder create() {
            // Only indices gets a default, so a bundle without indices parses while bundle and
            // packs stay mandatory.
            return new AutoValue_BundleMetadata.Builder().indices(List.of());
        }

        @JsonProperty("bundle")
        public abstract Builder bundle(Bundle bundle);

        @JsonProperty("spotlight_packs")
        public abstract Builder spotlightPacks(List<SpotlightPack> spotlightPacks);

        @JsonProperty("packs")
        public abstract Builder packs(List<Pack> packs);

        @JsonProperty("indices")
        public abstract Builder indices(List<Index> indices);

        /**
         * Throws IllegalStateException, as AutoValue builders do, when bundle or packs was never
         * set.
         */
        public abstract BundleMetadata build();
    }

    /**
     * A record with no checks: a key absent from the file leaves its component null.
     */
    public record Bundle(@JsonProperty("id") String id,
                         @JsonProperty("version") String version,
                         @JsonProperty("title") String title,
                         @JsonProperty("description") String description) {
    }

    @AutoValue
    @JsonDeserialize(builder = Pack.Builder.class)
    public abstract static class Pack {
        @JsonProperty("id")
        public abstract String id();

        @JsonProperty("title")
        public abstract String title();

        @JsonProperty("description")
        public abstract String description();

        /**
         * Null when the key is absent; BundleContentValidator treats that as no required indices.
         */
        @JsonProperty("required_indices")
        @Nullable
        public abstract Set<String> requiredIndices();

        @JsonProperty("is_core")
        public abstract boolean isCore();

        @JsonProperty("requirements")
        public abstract List<String> requirements();

        @JsonProperty("version_requirements")
        public abstract List<String> versionRequirements();

        @JsonProperty("root_pipeline_group")
        @Nullable
        public abstract String rootPipelineGroup();

        /**
         * Null when absent; an empty list means the key was given with no entries.
         */
        @JsonProperty("pipeline_groups")
        @Nullable
        public abstract List<String> pipelineGroups();

        /**
         * Ids that must each match a lookup table in the bundle's processing content for
         * validation to pass.
         */
        @JsonProperty("lookup_tables")
        public abstract List<String> lookupTables();

        @AutoValue.Builder
        public abstract static class Builder {
            @JsonCreator
            public static Builder create() {
                // An absent is_core reads as false and absent lists as empty; id, title and
                // description have no default and must be present.
                return new AutoValue_BundleMetadata_Pack.Builder().isCore(false).requirements(List.of())
                        .versionRequirements(List.of()).lookupTables(List.of());
            }

            @JsonProperty("id")
            public abstract Builder id(String id);

            @JsonProperty("title")
            public abstract Builder title(String title);

            @JsonProperty("description")
            public abstract Builder description(String description);

            @JsonProperty("required_indices")
            public abstract Builder requiredIndices(Set<String> requiredIndices);

            @JsonProperty("is_core")
            public abstract Builder isCore(boolean isCore);

            @JsonProperty("requirements")
            public abstract Builder requirements(List<String> requirements);

            @JsonProperty("version_requirements")
            public abstract Builder versionRequirements(List<String> versionRequirements);

            @JsonProperty("root_pipeline_group")
            public abstract Builder rootPipelineGroup(String rootPipelineGroup);

            @JsonProperty("pipeline_groups")
            public abstract Builder pipelineGroups(List<String> pipelineGroups);

            @JsonProperty("lookup_tables")
            public abstract Builder lookupTables(List<String> lookupTables);

            public abstract Pack build();
        }
    }

    @AutoValue
    @JsonDeserialize(builder = SpotlightPack.Builder.class)
    public abstract static class SpotlightPack {
        @JsonProperty(value = "id")
        public abstract String id();

        @JsonProperty(value = "title")
        public abstract String title();

        @JsonProperty(value = "description")
        public abstract String description();

        @JsonProperty(value = "is_core")
        public abstract boolean isCore();

        @JsonProperty(value = "requirements")
        public abstract List<String> requirements();

        @JsonProperty(value = "version_requirements")
        public abstract List<String> versionRequirements();

        /**
         * Required; unlike Pack, a spotlight pack carries a path and no index or lookup
         * references.
         */
        @JsonProperty(value = "path")
        public abstract String path();

        @AutoValue.Builder
        public abstract static class Builder {
            @JsonCreator
            public static Builder create() {
                // Same defaults as Pack, except that spotlight packs have no lookup table list.
                return new AutoValue_BundleMetadata_SpotlightPack.Builder().isCore(false)
                        .requirements(List.of()).versionRequirements(List.of());
            }

            @JsonProperty("id")
            public abstract Builder id(String id);

            @JsonProperty("title")
            public abstract Builder title(String title);

            @JsonProperty("description")
            public abstract Builder description(String description);

            @JsonProperty("is_core")
            public abstract Builder isCore(boolean isCore);

            @JsonProperty("requirements")
            public abstract Builder requirements(List<String> requirements);

            @JsonProperty("version_requirements")
            public abstract Builder versionRequirements(List<String> versionRequirements);

            @JsonProperty("path")
            public abstract Builder path(String path);

            public abstract SpotlightPack build();
        }
    }

    @AutoValue
    @JsonDeserialize(builder = Index.Builder.class)
    public abstract static class Index {
        @JsonProperty("id")
        public abstract String id();

        @JsonProperty("index_set_title")
        public abstract String indexSetTitle();

        @JsonProperty("index_set_description")
        public abstract String indexSetDescription();

        @JsonProperty("index_set_prefix")
        public abstract String indexSetPrefix();

        @JsonProperty("index_set_template_file")
        public abstract String indexSetTemplateFile();

        /**
         * The only optional Index property; null when absent.
         */
        @JsonProperty("index_update_file")
        @Nullable
        public abstract String indexUpdateFile();

        @JsonProperty("stream_title")
        public abstract String streamTitle();

        @JsonProperty("stream_description")
        public abstract String streamDescription();

        @AutoValue.Builder
        public abstract static class Builder {
            @JsonCreator
            public static Builder create() {
                // No defaults, so an index entry missing any key other than index_update_file
                // fails to build.
                return new AutoValue_BundleMetadata_Index.Builder();
            }

            @JsonProperty("id")
            public abstract Builder id(String id);

            @JsonProperty("index_set_title")
            public abstract Builder indexSetTitle(String indexSetTitle);

            @JsonProperty("index_set_description")
            public abstract Builder indexSetDescription(String indexSetDescription);

            @JsonProperty("index_set_prefix")
            public abstract Builder indexSetPrefix(String indexSetPrefix);

            @JsonProperty("index_set_template_file")
            public abstract Builder indexSetTemplateFile(String indexSetTemplateFile);

            @JsonProperty("index_update_file")
            public abstract Builder indexUpdateFile(String indexUpdateFile);

            @JsonProperty("stream_title")
            public abstract Builder streamTitle(String streamTitle);

            @JsonProperty("stream_description")
            public abstract Builder streamDescription(String streamDescription);

            public abstract Index build();
        }
    }
}
