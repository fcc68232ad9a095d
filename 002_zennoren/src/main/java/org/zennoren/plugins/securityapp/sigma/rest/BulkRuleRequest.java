package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

/**
 * The ids of the rules (or repositories) a bulk action applies to.
 */
@AutoValue
public abstract class BulkRuleRequest {
    @JsonProperty("ids")
    public abstract List<String> ids();

    @JsonCreator
    public static BulkRuleRequest create(@JsonProperty("ids") List<String> ids) {
        return new AutoValue_BulkRuleRequest(ids);
    }
}
