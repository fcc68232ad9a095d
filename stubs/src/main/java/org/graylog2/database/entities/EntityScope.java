// Stand-in for the host server's entity scope: a named rule for whether entities in it may be edited or deleted.
package org.graylog2.database.entities;

public abstract class EntityScope {
    public abstract String getName();

    public abstract boolean isMutable();

    public boolean isDeletable() {
        return isMutable();
    }
}
