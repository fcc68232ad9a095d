// Stand-in for the host pipeline processor's stored pipeline: only the members this project calls.
package org.zennoren.plugins.pipelineprocessor.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import org.mongojack.Id;
import org.mongojack.ObjectId;

import javax.annotation.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
public record PipelineDao(@Id @ObjectId @Nullable @JsonProperty("id") String id,
                       @JsonProperty("title") String title,
                       @Nullable @JsonProperty("description") String description,
                       @JsonProperty("source") String source) {
    public PipelineDao withId(String newId) {
        return new PipelineDao(newId, title, description, source);
    }
}
