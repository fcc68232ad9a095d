/*
 * Defines the ILLUMINATE entity scope, which reports its entities as deletable but not mutable,
 * under the name held in NAME.
 */
package org.zennoren.plugins.illuminate;

import org.graylog2.database.entities.EntityScope;

public final class IlluminateEntityScope extends EntityScope {
    public static final String NAME = "ILLUMINATE";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public boolean isDeletable() {
        return true;
    }
}
