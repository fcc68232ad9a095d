/*
 * Immutable record of one team-sync backend, read from and written to JSON and Mongo through the
 * builder. Deserialization starts from Builder.create, so a document without selection_type,
 * selection or default_roles gets ALL and empty sets. auth_service_backend_id and config have no
 * default, so build fails when they are absent; only id may stay null.
 */
package org.zennoren.plugins.security.teams.sync;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * A stored team-sync backend: the authentication service it belongs to, which remote groups
 * become teams (all, only the selected ones, or all but the selected ones), the roles new teams
 * get, and the backend's own settings.
 */
@AutoValue
@JsonDeserialize(builder = TeamSyncBackendDTO.Builder.class)
public abstract class TeamSyncBackendDTO {
    /**
     * ALL ignores selection. INCLUDE makes teams only of groups whose id is in selection. EXCLUDE
     * makes teams of every group whose id is not in it.
     */
    public enum SelectionType {
        ALL, INCLUDE, EXCLUDE
    }

    @JsonProperty("id")
    @Nullable
    @ObjectId
    @Id
    public abstract String id();

    @JsonProperty("auth_service_backend_id")
    public abstract String authServiceBackendId();

    @JsonProperty("selection_type")
    public abstract SelectionType selectionType();

    /**
     * Holds remote group ids, compared with RemoteGroup.id(); what they mean depends on
     * selectionType.
     */
    @JsonProperty("selection")
    public abstract ImmutableSet<String> selection();

    /**
     * Applied only when the sync creates a team; teams that already exist keep the roles they
     * have.
     */
    @JsonProperty("default_roles")
    public abstract ImmutableSet<String> defaultRoles();

    /**
     * Polymorphic: the "type" property inside the config picks the TeamSyncBackendConfig subtype.
     */
    @JsonProperty("config")
    public abstract TeamSyncBackendConfig config();

    public abstract Builder toBuilder();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {
        /**
         * Jackson uses this as the builder factory, so the defaults set here apply to every
         * deserialized record as well.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_TeamSyncBackendDTO.Builder()
                    .selectionType(SelectionType.ALL)
                    .selection(Set.of())
                    .defaultRoles(Set.of());
        }

        @JsonProperty("id")
        @ObjectId
        @Id
        public abstract Builder id(String id);

        @JsonProperty("auth_service_backend_id")
        public abstract Builder authServiceBackendId(String authServiceBackendId);

        @JsonProperty("selection_type")
        public abstract Builder selectionType(SelectionType selectionType);

        /**
         * Takes any Set; the builder stores it as the ImmutableSet the property requires.
         */
        @JsonProperty("selection")
        public abstract Builder selection(Set<String> selection);

        @JsonProperty("default_roles")
        public abstract Builder defaultRoles(Set<String> defaultRoles);

        @JsonProperty("config")
        public abstract Builder config(TeamSyncBackendConfig config);

        public abstract TeamSyncBackendDTO build();
    }
}
