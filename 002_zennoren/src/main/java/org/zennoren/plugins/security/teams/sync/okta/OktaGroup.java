/*
 * Wraps an Okta SDK group as a RemoteGroup. Id, name, description and member count are copied once
 * in the constructor, so later calls read only these fields. Equality and hashing use the id
 * alone, so two wrappers of the same group count as one in a set or as a map key.
 */
package org.zennoren.plugins.security.teams.sync.okta;

import com.okta.sdk.resource.group.Group;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.zennoren.plugins.security.teams.sync.RemoteGroup;
import org.zennoren.plugins.security.teams.sync.test.TeamSyncBackendTestGroupResult;

/**
 * An Okta group; the member count comes from the group's embedded stats (listed with expand=stats).
 */
public class OktaGroup implements RemoteGroup {
    private final String id;
    private final String name;
    private final String description;
    private final long membersTotal;

    public OktaGroup(Group group) {
        this.id = group.getId();
        this.name = group.getProfile().getName();
        // A group without a description gets an empty string.
        this.description = Objects.requireNonNullElse(group.getProfile().getDescription(), "");
        final Object stats = group.getEmbedded() == null ? null : group.getEmbedded().get("stats");
        // The count is used only when stats is a map whose usersCount is a Number; any other shape
        // leaves the total at 0 instead of failing.
        this.membersTotal = stats instanceof Map<?, ?> map && map.get("usersCount") instanceof Number count ? count.longValue() : 0;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String name() {
        return name;
    }

    public TeamSyncBackendTestGroupResult toGroupTestResponse() {
        return TeamSyncBackendTestGroupResult.builder()
                .id(id)
                .name(name)
                .title(name)
                .description(description)
                .membersTotal(membersTotal)
                .membersExcerpt(List.of())
                .build();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OktaGroup that && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
