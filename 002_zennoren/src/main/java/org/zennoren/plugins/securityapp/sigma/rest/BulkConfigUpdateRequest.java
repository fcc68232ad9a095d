/*
 * Request body holding a list of rule ids and a set of notification names, read by Jackson through
 * the create factory from the JSON keys ids and notifications.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Set;

/**
 * Adds the notifications to every rule in ids.
 */
@AutoValue
public abstract class BulkConfigUpdateRequest {
    @JsonProperty("ids")
    public abstract List<String> ids();

    @JsonProperty("notifications")
    public abstract Set<String> notifications();

    /**
     * Jackson passes null for an absent key, and AutoValue's generated constructor rejects null,
     * so a body missing either field fails to deserialize.
     */
    @JsonCreator
    public static BulkConfigUpdateRequest create(@JsonProperty("ids") List<String> ids,
                                                 @JsonProperty("notifications") Set<String> notifications) {
        return new AutoValue_BulkConfigUpdateRequest(ids, notifications);
    }
}
