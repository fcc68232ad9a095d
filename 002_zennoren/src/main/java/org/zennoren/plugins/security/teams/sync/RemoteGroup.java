package org.zennoren.plugins.security.teams.sync;

/**
 * A group of the remote source: its stable id (stored as the team's auth service uid) and name.
 */
public interface RemoteGroup {
    String id();

    String name();
}
