/*
 * Immutable result of testing a team-sync backend, serialized to JSON as success, message, errors
 * and result. The two factories fill the part that does not apply with an empty collection, so a
 * success from createSuccess has no errors and a failure from createFailure has no result map.
 */
package org.zennoren.plugins.security.teams.sync.test;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

/**
 * Outcome of a team-sync backend test: success flag, message, errors and the found groups.
 */
@AutoValue
public abstract class TeamSyncBackendTestResult {
    @JsonProperty("success")
    public abstract boolean isSuccess();

    @JsonProperty("message")
    public abstract String message();

    @JsonProperty("errors")
    public abstract ImmutableList<String> errors();

    @JsonProperty("result")
    public abstract ImmutableMap<String, Object> result();

    /**
     * Success result with an empty error list, so the serialized errors field is still present
     * rather than missing.
     */
    public static TeamSyncBackendTestResult createSuccess(String message, Map<String, Object> result) {
        return new AutoValue_TeamSyncBackendTestResult.Builder()
                .isSuccess(true).message(message).errors(List.of()).result(result).build();
    }

    public static TeamSyncBackendTestResult createFailure(String message, List<String> errors) {
        return new AutoValue_TeamSyncBackendTestResult.Builder()
                .isSuccess(false).message(message).errors(errors).result(Map.of()).build();
    }

    /**
     * The setters take plain List and Map while the value's getters return ImmutableList and
     * ImmutableMap; build requires every property to have been set.
     */
    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder isSuccess(boolean isSuccess);

        public abstract Builder message(String message);

        public abstract Builder errors(List<String> errors);

        public abstract Builder result(Map<String, Object> result);

        public abstract TeamSyncBackendTestResult build();
    }
}
