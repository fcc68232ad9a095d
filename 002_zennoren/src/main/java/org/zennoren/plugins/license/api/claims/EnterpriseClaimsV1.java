/*
 * Abstract JSON-mapped claims for cluster ids and node count. Jackson reads JSON by calling
 * Builder.create(), which returns AutoValue_EnterpriseClaimsV1.Builder, then the setters tagged
 * cluster_ids and number_of_nodes, then build(). build() throws IllegalStateException if either
 * key was absent. builder() and toBuilder give code in the program the same construction path.
 */
package org.zennoren.plugins.license.api.claims;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Set;

@JsonDeserialize(builder = EnterpriseClaimsV1.Builder.class)
public abstract class EnterpriseClaimsV1 {
    private static final String CLUSTER_IDS = "cluster_ids";
    private static final String NUMBER_OF_NODES = "number_of_nodes";

    @JsonProperty(CLUSTER_IDS)
    public abstract Set<String> clusterIds();

    @JsonProperty(NUMBER_OF_NODES)
    public abstract int numberOfNodes();

    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_EnterpriseClaimsV1.Builder();
        }

        @JsonProperty(CLUSTER_IDS)
        public abstract Builder clusterIds(Set<String> clusterIds);

        @JsonProperty(NUMBER_OF_NODES)
        public abstract Builder numberOfNodes(int numberOfNodes);

        public abstract EnterpriseClaimsV1 build();
    }
}
