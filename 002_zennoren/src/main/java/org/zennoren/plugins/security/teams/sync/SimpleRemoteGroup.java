package org.zennoren.plugins.security.teams.sync;

/**
 * A group known only by its name (e.g. from a login claim); the name is also its id.
 */
public record SimpleRemoteGroup(String name) implements RemoteGroup {
    @Override
    public String id() {
        return name;
    }
}
