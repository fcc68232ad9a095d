// Stand-in for the host server's default entity scope: entities may be edited and deleted.
package org.graylog2.database.entities;

public final class DefaultEntityScope extends EntityScope {
    public static final String NAME = "DEFAULT";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isMutable() {
        return true;
    }
}
