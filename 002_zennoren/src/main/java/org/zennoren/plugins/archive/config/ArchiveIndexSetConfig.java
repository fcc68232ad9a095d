/*
 * Holds one optional index set id, which the Jackson creator reads and which is written under the
 * JSON key index_set_id, compared by value.
 */
package org.zennoren.plugins.archive.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@AutoValue
public abstract class ArchiveIndexSetConfig {
    @JsonProperty("index_set_id")
    @Nullable
    public abstract String indexSetId();

    @JsonCreator
    public static ArchiveIndexSetConfig create(@JsonProperty("index_set_id") String indexSetId) {
        return new AutoValue_ArchiveIndexSetConfig(indexSetId);
    }
}
