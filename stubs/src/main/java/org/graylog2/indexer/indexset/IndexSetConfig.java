// Stand-in for the host server's stored index set configuration: only the members this project calls.
package org.graylog2.indexer.indexset;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import org.graylog2.indexer.retention.RetentionStrategyConfig;
import org.mongojack.Id;
import org.mongojack.ObjectId;

import javax.annotation.Nullable;
import java.util.Optional;

@JsonIgnoreProperties(ignoreUnknown = true)
public record IndexSetConfig(@Id @ObjectId @Nullable @JsonProperty("id") String id,
                             @JsonProperty("title") String title,
                             @JsonProperty("description") String description,
                             @JsonProperty("index_prefix") String indexPrefix,
                             @JsonProperty("index_template_type") Optional<String> indexTemplateType,
                             @JsonProperty("index_template_name") String indexTemplateName,
                             @JsonProperty("regular") Optional<Boolean> isRegular,
                             @Nullable @JsonProperty("retention_strategy") RetentionStrategyConfig retentionStrategy) {
    @JsonCreator
    public IndexSetConfig {
        indexTemplateType = indexTemplateType == null ? Optional.empty() : indexTemplateType;
        isRegular = isRegular == null ? Optional.empty() : isRegular;
    }

    public Builder toBuilder() {
        return new Builder().id(id).title(title).description(description).indexPrefix(indexPrefix)
                .indexTemplateType(indexTemplateType.orElse(null)).indexTemplateName(indexTemplateName).isRegular(isRegular.orElse(null)).retentionStrategy(retentionStrategy);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String id;
        private String title;
        private String description;
        private String indexPrefix;
        private RetentionStrategyConfig retentionStrategy;
        private String indexTemplateType;
        private String indexTemplateName;
        private Boolean regular;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder indexPrefix(String indexPrefix) {
            this.indexPrefix = indexPrefix;
            return this;
        }

        public Builder indexTemplateType(String indexTemplateType) {
            this.indexTemplateType = indexTemplateType;
            return this;
        }

        public Builder indexTemplateName(String indexTemplateName) {
            this.indexTemplateName = indexTemplateName;
            return this;
        }

        public Builder retentionStrategy(RetentionStrategyConfig retentionStrategy) {
            this.retentionStrategy = retentionStrategy;
            return this;
        }

        public Builder isRegular(Boolean regular) {
            this.regular = regular;
            return this;
        }

        public IndexSetConfig build() {
            return new IndexSetConfig(id, title, description, indexPrefix, Optional.ofNullable(indexTemplateType), indexTemplateName,
                    Optional.ofNullable(regular), retentionStrategy);
        }
    }
}
